import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public final class ResourceManager{
	
	/**
	* This class loads resources from a jar file.  It provides
	* lazy loading and caching.
	*
	* There are two supported modes: discrete file mode and 
	* aggregate file mode.
	*
	* Discrete mode is used when loading resources that are in
	* the jar with a one to one relationship with each resource
	* being a single file.
	*	
	* Aggregate mode will load individual files from an aggregate
	* based on a scheme provided to this class.
	*
	**/
		
	private static byte[] mBuffer = new byte[128]; 		// buffer for reading in bytes.
	public  static Hashtable mCache = new Hashtable(); 	// cache for resources and strings.
	public static String[] mNames;						// names of the entries in this jar.
	public static String[] mTypes;						// type of each entry.
	public static int[] mEntryAggrIDs;					// id of the aggregate for each entry.
	public static int[] mIdMap;						// mapping of discrete IDs to aggregate ones.

	public static boolean mInMemory = false;		// read aggregates into memory instead of streaming them
	public static int mCurrentIndex;				// index of current selection
	public static byte[] mAggrBytes;				// Aggregate bytes to read from
	public static int mAggrMemOffset = 0;			// 0 initial offset

	public static boolean mDebug = false;		
	public static boolean mCacheAggregates = false;	// should we cache the aggregates
	public static Hashtable mAggrCache = new Hashtable(); //Aggeregate Cache if we want to cache them
	public static int mDataSize = -1;				// Numbers of bytes of a resource if read from aggregate, -1 otherwise
	public static boolean useRawIds;				// return the id itself for strings of the selected entry's aggregate
			
	//
	// Aggregate-related stuff.
	//	
	public static DataInputStream mStream; 	// opened stream to the aggregate
	public static int mCurrentAggrID; 		// ID of the currently open aggregate.
	public static int mAggrStreamOffset; 	// this is the file position at which the aggregate TOC is finished.	

	public static int[] mAggrTOC; 	// aggregate Table of Contents.
	public static int[] mAggrOffsets; // Offsets of the files inside the aggregate.

	//
	// Loading.
	//

	public static boolean mBusy;
	public static int mBatchIndex;
	
	/**
	 * Expands a keyset id into the ids it covers: a 0x05 type reads a count and that many ints
	 * from the resource, a 0x08 type yields every TOC entry of that aggregate, any other id yields
	 * itself.
	 */
	public static int[] getKeyset(int id){
		if((id & 0x1f000000) == 0x05000000){
			try{
				DataInputStream inputstream = getResourceStream(id);
				int keys [] = new int[inputstream.readUnsignedShort()];
				for(int i = 0; i < keys.length; ++i){
					keys[i] = inputstream.readInt();
				}
				closeStream();
				return keys;
			} catch(IOException e){
				e.printStackTrace();
				throw new RuntimeException("ResMgr:  Error:  Cannot loading keyset.  ID: " + debugId(id) );
			}
		} else if((id & 0x1f000000) == 0x08000000){
			// The id itself is passed as the aggregate id, so the file opened is named by its low
			// 15 bits in hex.
			openStream(id, true);
			int[] keys = new int[mAggrTOC.length];
			// A copy is returned because mAggrTOC is replaced the next time any aggregate is
			// opened.
			System.arraycopy(mAggrTOC, 0,keys, 0,mAggrTOC.length);
			closeStream();
			return keys;
		}else{
			int[] ids = {id};
			return ids;
		}
	}
	
	/**
	 * Loads each id in order; mBatchIndex is public so another thread can follow progress, and
	 * each load waits while mBusy is set.
	 */
	public static byte[][] getResources(int[] ids){
		byte[][] resData = new byte[ids.length][];
		for(mBatchIndex = 0; mBatchIndex < ids.length; ++mBatchIndex){

			while(mBusy){
				RandomUtil.sleep(100);
			}
			
			resData[mBatchIndex] = getResource(ids[mBatchIndex]);
		}		
		return resData;
	}
	
	public static void removeFromCache(int id){
		mCache.remove(new Integer(id));
	}

	private static String debugId(int id){
		return Integer.toHexString(id);
	}

	private static byte[] getResourceFromJar(int resId){
		if( mDebug){System.out.println("__ResMgr: getResourceFromJar " + resId);}
		// The file name is the low 15 bits of the id in hex, e.g. 0x2A becomes "/2a".
		String fname = "/"+Integer.toHexString(resId&0x7FFF) ;
		return readFileBytes(fname);
	}

	private static byte[] readFileBytes(String fname) {
		try{
			if(mDebug) {System.out.println("__ResMgr: getBytesFromFile " + fname);}
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// A missing file gives a null stream; the read then throws and the method returns
			// null.
			InputStream is = fname.getClass().getResourceAsStream(fname);
			int cnt = 0;;
			byte data[];
			while ((cnt = is.read())!= -1)bos.write(cnt);
			is.close();
			data = bos.toByteArray();
			return data;
		}catch(Exception e){
			if(mDebug){
				System.out.println("__Exception in get resource from jar: "+e.toString());
				e.printStackTrace();
			}
			return null;
		}	
	}

	/**
	 * Reads the id map and the per-entry names, types and aggregate ids; this must run before any
	 * 0x06 id or aggregate 255 is resolved.
	 */
	public static void loadInitData(){
		try{
			DataInputStream data = getResourceStream(0x200A0257); 
			// load the id map.
			mIdMap = new int[data.readInt()];
			for(int i=0; i < mIdMap.length;i++){
				mIdMap[i] = data.readInt();
			}			
			// find out what multi-format entries are in this jar file.	
			int len = data.readUnsignedByte();
			mNames = new String[len];
			mTypes = new String[len];
			mEntryAggrIDs = new int[len];
			for( int i = 0; i < len; ++i ){
				mNames[i] = data.readUTF();
				mTypes[i] = data.readUTF();
				mEntryAggrIDs[i] = data.readInt();
			}
			closeStream();
		}catch(IOException e){
			e.printStackTrace();
			throw new RuntimeException("ResMgr:  Cannot read INIT_DATA");
		}
	}

	/**
	 * An unknown name leaves index 0 selected; "multi" selects -1, which reads the first entry's
	 * aggregate until another entry is selected.
	 */
	public static void selectEntry(String name ){
		mCurrentIndex = 0;
		if("multi".equals(name )==false){		// if it is not MULTI, i.e. linear search for a given entry by `name' 
			for ( int i = 0; i < mNames.length; ++i){
				if ( mNames[i].equals( name) ){
					mCurrentIndex = i;
					break;
				}
			}
		}else{
			mCurrentIndex = -1;
		}
		
		// The cache is cleared because ids in aggregate 255 resolve to a different aggregate once
		// the entry changes.
		mCache.clear();
	}

	public static boolean hasMultipleEntries(){
		if(mNames !=null && mNames.length > 1){
			return true;
		}
		return false;
	}

	public static byte[] getResource(int id){
		// Type 0x06 ids are links: the low 15 bits index mIdMap, which holds the real id.
		if((id & 0x1f000000) == 0x06000000 ){
			id = mIdMap[id & 0x7fff];
		}
		byte[] buf = null;
		Object o;
		Integer resId = new Integer(id);
		//
		// look in the cache first
		//
		
		if((o=mCache.get(resId)) instanceof byte[]){
			buf = (byte[])mCache.get(resId);
		}
		if(buf == null){
			// Bit 0x20000000 marks an aggregate resource; without it the id names a plain file in
			// the jar.
			if((id & 0x20000000) != 0 ){
				if(mInMemory == false){
				    DataInputStream inputStream;
				    if((inputStream = getResourceStream(id)) != null){
					    try{
						    // getResourceStream leaves mDataSize at the resource length for
						    // aggregates, so exactly that many bytes are read and the stream stays
						    // open positioned for the next resource.
						    if(mDataSize >= 0)
						    {
							    buf = ByteReader.readBytes(inputStream, mDataSize);
						    }
						    else
						    {
							    ByteArrayOutputStream output = new ByteArrayOutputStream();
							    for(int length=0;(length=inputStream.read(mBuffer))!=-1;)
								    output.write(mBuffer,0,length);
							    buf = output.toByteArray();
							
							    output.close();
							    closeStream();
						    }
						    if(buf != null && mNoCache == false){
							    mCache.put(resId,buf);
						    }
					    }catch(IOException e){
						    e.printStackTrace();
						    throw new RuntimeException("ResMgr:  Error:  Cannot get resource.  ID: "  + debugId(id)); 
					    }
				    }				
				}
				else{
					if((buf = getResourceFromAggr(id)) != null && mNoCache == false){
						mCache.put(resId,buf);
					}
				}
			}else{
				if((buf = getResourceFromJar(id)) != null && mNoCache == false){
					mCache.put(resId,buf);
				}
			}
		}
		// With mNoCache set the entry is removed even if it was cached before this call.
		if(mNoCache){
			mCache.remove(resId);
		}
		return buf;
	}
	
	/**
	 * Returns the shared mStream positioned at the start of the resource; callers read from it and
	 * close it with closeStream, and any later call moves or replaces it.
	 */
	public static DataInputStream getResourceStream(int id){
		try{
			// first check if this aggregate id is a linked one, if so redirect it.
			if((id & 0x1f000000) == 0x06000000 ){
				id = mIdMap[id & 0x7fff];
			}
			if(mDebug) {System.out.println("ResMgr.getResourceStream() : id = " + id);}
			// Reset so plain files report an unknown size and are read to end of stream.
			mDataSize = -1;

			//
			// second open a stream to the resource specified by the id.
			//
			if((id & 0x20000000) != 0 ){
				// Bits 16-23 hold the aggregate id, e.g. 0x20030012 gives aggregate 3, resource
				// 0x12.
				int aggrID = (id & 0xff0000) >>> 16; // extract aggregate id, and in handy format
				int resID = id & 0x7fff; // extract resource id.
				//
				// aggregate id 255 refers to the aggregate of the currently selected entry, the
				// first one while "multi" waits for a choice.
				//
				if(aggrID == 255){
					aggrID = mEntryAggrIDs[mCurrentIndex < 0 ? 0 : mCurrentIndex] & 0x7fff;
				}
				if(mDebug) {System.out.println("ResMgr.getResourceStream() : aggrID = " + aggrID + ", realID = " + resID);}
				//
				// only load the aggregate if it is not already opened.
				//
				if(aggrID != mCurrentAggrID){
					openStream(aggrID, true);
				}
				//
				// first, find the index of the aggregate based on the scheme file's data. That is, 
				// looking for the requested 'id' inside the TOC of the aggregate. (on the device side).
				//
				int index = 0; 											   
				// A resource missing from the TOC leaves index at the length; outside debug mode
				// that then reads past the TOC offsets.
				while(index < mAggrTOC.length && (mAggrTOC[index] & 0x7fff) != resID ){
					index++;
				}
				if(mDebug){if(index >= mAggrTOC.length){throw new RuntimeException("ResMgr:  Error:  Cannot find resource in aggregate specified in its ExtraInfo field.  ID: " + debugId(id) + " realID: " + debugId(resID) + " aggrID: " + debugId(aggrID));}}
				//
				// Get the location of the aggregate's data compared to the start of the stream, which is the
				// offset from the end of the header/TOC.
				//
				int offset = mAggrOffsets[index]; 					// location of resource from start of this aggregate.
				// Size is the gap to the next offset, which is why mAggrOffsets holds one extra
				// final entry.
				int nbrBytes = mAggrOffsets[index+1]-offset; 		    // number of bytes in this resource.
				//
				// Need to position the stream at the correct position and return. If the current position in the
				// stream is after the '[offset]' location then the stream must be re-opened. Otherwise just seek to the 
				// offset - mStreamPos.
				//
				offset -= mAggrStreamOffset;
				
				if(offset < 0){
					closeStream();
					openStream(aggrID, true);	// simply re-open the stream.  Only seek
					offset = mAggrOffsets[index]; 					// location of resource from start of this aggregate.
					offset -= mAggrStreamOffset;
					
				}
				if (offset>0){
					mStream.skip(offset);
				}
				// After the caller reads nbrBytes the stream will be at the end of this resource,
				// so the position is advanced past it here.
				mAggrStreamOffset += offset;//set current offset.
				mAggrStreamOffset += nbrBytes;
				mDataSize = nbrBytes;
				if(mDebug) {System.out.println("ResMgr.getResourceStream() : mAggrStreamOffset = " + mAggrStreamOffset + ", mDataSize = " + mDataSize);}
				
			}else{
				// if a resource is not an aggregate, then it is a simple relative-file (from the jar).
				openStream(id & 0x7fff,false);
			}
			
		}catch(IOException e){
			e.printStackTrace();
			String s;
			if((id & 0x20000000) != 0 ){
				 s = "ResMgr:  Error:  Aggregate seems to be corrupt.   ID: " + debugId(id) + " realID: " + debugId(id & 0x7fff) + " aggrID: " + debugId((id & 0xff0000) >>> 16) ;
			}else{
				 s = "ResMgr:  Error:  Cannot read resource from JAR.  ID: " + debugId(id);
			}
			throw new RuntimeException(s);
		}
		
		return mStream;
	}

	/**
	 * Opens "/<hex id>" and, for aggregates, reads the TOC; offsets are counted from the end of
	 * the header, so mAggrStreamOffset starts at the header size.
	 */
	private static void openStream(int aggrID, boolean isAggregate){
		try{
			//
			// open an input stream to the specified resource.
			//
			mCurrentAggrID = aggrID;
			if(mDebug) {System.out.println("ResMgr.openStream() : mCurrentAggrID = " + mCurrentAggrID);}
			String fname = "/"+Integer.toHexString(aggrID&0x7fff);// the file name is the id in hex
			if(mDebug) {System.out.println("ResMgr.openStream() : fname = " + fname);}
			mStream = new DataInputStream(fname.getClass().getResourceAsStream(fname));
	
			//
			// if this resource is an aggregate, then read in its TOC.
			//					
			if(isAggregate){
				int flags = mStream.readUnsignedShort();
				boolean indexed = (flags & 0x8000) != 0;
				boolean largeOffsets = (flags & 0x4000) != 0;
				// read the table of contents of the aggregate
				int aggCount = mStream.readUnsignedShort();
				mAggrTOC = new int[aggCount];
				mAggrOffsets = new int[aggCount+1];
				if(mDebug) {System.out.println("ResMgr.openStream() : aggCount = " + aggCount);}
				// loop through each element in the aggregate and read off its id and offset.
				mAggrStreamOffset = 4 + (2 * aggCount) + 4; // flags and count, 16-bit offsets and the final 32-bit offset
				if(largeOffsets){mAggrStreamOffset +=(2 * aggCount);} // large offsets take two more bytes each
				
				int idBase = 0;
				if(indexed){
					idBase = mStream.readUnsignedShort();
					mAggrStreamOffset+=2;
				}
				for(int i=0;i<aggCount;  i++){
					if(indexed){	
						mAggrTOC[i] = idBase + i;
					}else{
						mAggrTOC[i] = mStream.readUnsignedShort(); 
						mAggrStreamOffset += 2;
					}
					// Stored ids carry the aggregate bit and aggregate id so keysets returned from
					// the TOC are full resource ids.
					mAggrTOC[i] |= 0x20000000 | (mCurrentAggrID << 16);
					mAggrOffsets[i] = largeOffsets ? mStream.readInt() : mStream.readUnsignedShort();
					if(mDebug) {System.out.println("ResMgr.openStream() : mAggrTOC[" + i + "] = " + mAggrTOC[i] + ", mAggrOffsets[" + i + "] = " + mAggrOffsets[i]);}
				}
				// read past last offset, which is used to determine the size of the last resource
				mAggrOffsets[aggCount] = mStream.readInt();
				if(mDebug) {System.out.println("ResMgr.openStream() : mAggrStreamOffset = " + mAggrStreamOffset);}
			}
		}catch(IOException e){
			e.printStackTrace();
			throw new RuntimeException("ResMgr:  Error:  Aggregate TOC seems corrupt.  ID: " + debugId(aggrID) );
		}
	}
	
	/**
	 * Resets the aggregate id to 0 so the next request always reopens, except for aggregate id 0
	 * itself.
	 */
	public static void closeStream(){
		try{
			if(mStream!=null) mStream.close();
		}catch(IOException e){}
		mStream = null;
		mCurrentAggrID = 0;
		mAggrStreamOffset = 0;
	}

	public static boolean mNoCache;
	
	public static String getString(int id){
	   if ( mDebug) {System.out.println("__ResMgr getString " + id);} 
	    // With useRawIds set, ids in the selected entry's aggregate (255) return their number as
	    // text without loading anything.
	    if ( useRawIds && ((id & 0x20000000) != 0)
	    	&& (( (id & 0xff0000) >> 16) == 255))
	   {

	        return String.valueOf( id );
	   }

		// 0 and 32767 mean no string and give null.
		if(id != 0 && id != 32767){
			try{
				Object o;
				Integer resId = new Integer(id);
				//
				// look in the cache first
				//
				byte[] buf = null;
				if((o=mCache.get(resId)) instanceof String){
					return (String)mCache.get(resId);
				}else{
					// A cached byte array is reused and then replaced by the decoded string in the
					// cache.
					buf =(byte[])o; 
				}
				if(buf == null){
					buf = getResource(id);
				}
				
				// Strings are decoded as UTF-8 and upper-cased before caching.
				String s = new String(buf,"UTF-8").toUpperCase();
				if(mNoCache == false){
					mCache.put(resId,s);
				}
				else{
					mCache.remove(resId);
				}
				
				return s;
			}catch(Exception e){
				e.printStackTrace();
				return "bla-bla";
			}
		}else{
			return null;	
		}		
	}

	/**
	 * In-memory counterpart of getResourceStream: copies the resource out of mAggrBytes, whose
	 * offsets are taken from the start of the file.
	 */
	private static byte[] getResourceFromAggr(int id){
	   if ( mDebug) {System.out.println("getResourceFromAggr .............. " + id);} 
	   byte[] res = null;
	   if ((id & 0x1f000000) == 0x06000000 ){
	        id = mIdMap[id & 0x7fff];
	    }

	    mDataSize = -1;
	    if ((id & 0x20000000) != 0 ){
	        int aggrID = (id & 0xff0000) >>> 16; // extract aggregate id, and in handy format
	        int resID = id & 0x7fff; // extract resource id.

	        if(aggrID == 255){ // aggregate of the currently selected entry, the first one until chosen
	            aggrID = mEntryAggrIDs[mCurrentIndex < 0 ? 0 : mCurrentIndex] & 0x7fff;
	        }

	        if(aggrID != mCurrentAggrID){
	            if ( mDebug) {System.out.println("getResourceFromAggr: Open stream ************************************** " + aggrID);}
	            openMemoryStream( aggrID, true );
	        }

	        int index = 0;

	        while(index < mAggrTOC.length && (mAggrTOC[index] & 0x7fff) != resID ){
	            index ++;
	        }

	        if(mDebug){
	            if(index >= mAggrTOC.length){
	                throw new RuntimeException(	"__ResMgr:  Error:  Cannot find resource in aggregate specified in its ExtraInfo field.  ID: " 
	                        + debugId(id) + " realID: " + debugId(resID) + " aggrID: " + debugId(aggrID));
	            }
	        }

	        int offset = mAggrOffsets[index];
	        int length = mAggrOffsets[index+1] - offset;

	        if ( mDebug){System.out.println("getResourceFromAggr: Resource found: offset: " + offset + " length " + length );}

	        mDataSize = length;

	        res = new byte[length];
	        System.arraycopy(mAggrBytes, offset, res, 0, length);

	        if ( mDebug) {
	            for (int i= 0; i<res.length; i++){
	                System.out.println( "byte res[" + i + "] = "  + res[i] );
	            }
	        }
	    }

	       return res;
	}

   /**
    * Loads the whole aggregate file into mAggrBytes and parses its TOC; an error clears the
    * current aggregate id, so the next request opens the file again, and is thrown.
    */
   private static void openMemoryStream( int aggrID, boolean isAggregate )
   {
	   if ( mDebug){ System.out.println( "openStreamB ................................ " + aggrID + " isAggregate " + isAggregate);}

	   try {
	       // open a stream to the specified resource.

	       mCurrentAggrID = aggrID;

	       String fname = "/" + Integer.toHexString(aggrID & 0x7fff);// the file name is the id in hex

	       if (mDebug) {System.out.println("__ResMgr.openStream() : fname = " + fname);}

	       byte [] aggrBytes = null;

	       Integer resId = new Integer(-1);

	       //
	       // Check the cache
	       //

	       if(mCacheAggregates){
	           resId = new Integer(aggrID);

	           if (mAggrCache.get(resId) instanceof byte[]){
	               aggrBytes = (byte []) mAggrCache.get(resId);
	           }
	       }

	       // if file is not in the cache then create a byte array

	       if(mCacheAggregates){
	           if (aggrBytes == null){
	               mAggrBytes = readFileBytes( fname );
	               aggrBytes = mAggrBytes;
	               mAggrCache.put(resId, aggrBytes);
	           }else {
	               System.out.println( "Cached Agregate ................." );
	               mAggrBytes = aggrBytes;
	           }
	       } else {
	           mAggrBytes = readFileBytes( fname );
	       }

	       int inStreamPos = 0; 	// the initial position of the current file

	       // if this resource is an aggregate then read its Table of Contents.

	       if (isAggregate) {

	           int flags = ByteReader.readInt16( mAggrBytes,inStreamPos );
	           inStreamPos += 2;

	           boolean indexed = (flags & 0x8000) != 0;
	           boolean largeOffsets = (flags & 0x4000) != 0;

	           if(mDebug){System.out.println("__ResMgr.openStream() : flags = " + flags);}

	           // The count always sits at byte 2, right after the 16-bit flags.
	           int aggCount = ByteReader.readInt16(mAggrBytes, 2);
	           inStreamPos += 2;
	           mAggrTOC = new int[ aggCount ];
	           mAggrOffsets = new int[ aggCount + 1 ];

	           if (mDebug) {  System.out.println("__ResMgr.openStream() : aggCount = " + aggCount);}

	           mAggrMemOffset = 4 + (2 * aggCount) + 4; // flags and count, 16-bit offsets and the final 32-bit offset
	           if(largeOffsets){mAggrMemOffset +=(2 * aggCount);} // large offsets take two more bytes each

	           int idBase = 0;

	           if (indexed) {
	               // With the indexed flag, ids are idBase + i and no per-entry id is stored.
	               idBase = ByteReader.readInt16(mAggrBytes, 4);
	               inStreamPos+=2;
	               mAggrMemOffset+=2;
	           }
	           for (int i=0; i<aggCount; i++) {	// loop through each element in the aggregate

	               if (indexed) {
	                   mAggrTOC[i] = idBase + i;
	               } else {
	                   mAggrTOC[i] = ByteReader.readInt16(mAggrBytes, inStreamPos);
	                   inStreamPos+= 2;
	                   mAggrMemOffset += 2;
	               }

	               mAggrTOC[i] |= 0x20000000 | (mCurrentAggrID << 16);

	               if(largeOffsets){
	                   mAggrOffsets[i] = ByteReader.readInt32(mAggrBytes, inStreamPos);
	                   inStreamPos += 4;
	               }
	               else{
	                   mAggrOffsets[i] = ByteReader.readInt16(mAggrBytes, inStreamPos);
	                   inStreamPos += 2;
	               }

	               if (mDebug) {System.out.println("__ResMgr.openStream() : mAggrTOC[" + i + "] = " +
	                       mAggrTOC[i] + ", mAggrOffsets[" + i + "] = " + mAggrOffsets[i]);}
	           }

	           // read past last offset, which is used to determine the size of the last resource in the aggregate
	           mAggrOffsets[aggCount] = ByteReader.readInt32(mAggrBytes, inStreamPos);
	           if (mDebug) {System.out.println("__ResMgr.openStream() : mAggrStreamOffset = " + mAggrMemOffset);}
	       }

	   }
	   catch (Exception e){
	       mCurrentAggrID = 0;
	       if ( mDebug) {
	           e.printStackTrace();
	       }
	       throw new RuntimeException("__ResMgr:  Error:  Aggregate TOC seems corrupt.  ID: " + debugId(aggrID));
	   }

	}

}
