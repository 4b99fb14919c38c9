/*
 * Loads tile images and keeps them per archetype, sharing image cells among tiles. loadTables runs
 * once and must come first. It reads the shared tables from one resource and allocates every
 * per-archetype array. enableEntry loads an archetype's tables on first use and then activates one
 * entry, loading images for each tile whose bit is set in that entry's mask. disableEntry
 * deactivates the entry and unloads each tile layer that no other active entry still uses. When
 * none of the archetype's entries remain active, it also drops the archetype's tables.
 */
import java.io.DataInputStream;

public final class SpriteGlu {
	/**
	 * Archetype ids run from 0 to 8, and every per-archetype array has this length.
	 */
	private static final short SG_NUM_ARCHETYPES = 9;

	private static final short SG_NUM_ANIMS = 5;

	/**
	 * Tile indices below this count map through tileIds to cells; cellPosition treats larger
	 * indices as rows of the auto-tile size table.
	 */
	private static final short SG_MAX_USED_TILES = 766;
	private static final short SG_MAX_TILES = 296;

	/**
	 * This is the number of ints read into each entry's tile mask.
	 */
	private static final short SG_MAX_ENTRIES = 24;

	/**
	 * This bounds the piece bitset in spawnEntry and the piece numbers taken from slotIds.
	 */
	private static final short SG_MAX_PIECES = 251;

	private static final short SG_EXT_MAX_AUTO_TILES = 14;

	/**
	 * Two byte payloads, chosen by a non-negative slotFlags value, that are swapped into piece
	 * data around each image load.
	 */
	public static byte[][] blobs; 
	/**
	 * These are the piece counts per pack; resolveFrame walks them to turn a piece number into a
	 * pack and frame.
	 */
	public static short[] pieceCounts;

	public static short[] slotIds;
	public static byte[] slotFlags;
	/**
	 * Several tiles can share one cell through tileIds; a cell stays null until a tile first needs
	 * it and is cleared once it has no layers left.
	 */
	public static TileImage[] cells;

	public static short[] tileIds;
	public static byte[] tileLayers;
	public static byte[] tileFlags;

	public static int[] hashes;
	public static short[] xs;
	public static short[] ys;
	public static byte[] kinds;

	public static short[] rowCounts;
	public static short[][] rowXs;
	public static short[][] rowYs;

	/**
	 * This stays null until loadTables finishes reading, and isLoaded tests it; per archetype it
	 * records whether that archetype's tables are present.
	 */
	public static boolean[] loaded;

	public static short[] groupCounts;
	public static byte[][] groupSizes;
	public static short[][][] groupShorts;
	public static int[][][] groupInts;

	public static short[] secondCounts;
	public static byte[][] secondSizes;
	public static short[][][] secondShorts;
	public static int[][][] secondInts;

	public static short[] thirdCounts;
	public static short[][] thirdSizes;
	public static short[][][] thirdShorts;
	public static int[][][] thirdInts;

	public static byte[] entryCounts;
	/**
	 * For each loaded archetype, this marks which of its entries are currently active.
	 */
	public static boolean[][] activated;
	public static int[][][] entryMasks;
	public static byte[][] entryFlags;

	private static boolean isLoaded() {
		if(loaded != null)
			return true;
		return false;
	}

	public static void loadTables() {
		if(isLoaded())
			return;
		try {
			DataInputStream is = new DataInputStream(ResourceManager.getResourceStream(0x2309029C));

			blobs = new byte[2][];
			for(int i = 0; i < 2; i++) {
				short s = is.readShort();
				blobs[i] = new byte[s];
				is.read(blobs[i]);
			}

			pieceCounts = new short[2];
			for(int i = 0; i < 2; i++)
				pieceCounts[i] = is.readShort();

			slotIds = new short[SG_MAX_TILES];
			slotFlags = new byte[SG_MAX_TILES];
			cells = new TileImage[SG_MAX_TILES];
			for(int i = 0; i < SG_MAX_TILES; i++) {
				slotIds[i] = is.readShort();
				slotFlags[i] = is.readByte();
			}

			tileIds = new short[SG_MAX_USED_TILES];
			tileLayers = new byte[SG_MAX_USED_TILES];
			tileFlags = new byte[SG_MAX_USED_TILES];
			for(int i = 0; i < SG_MAX_USED_TILES; i++) {
				tileIds[i] = is.readShort();
				tileLayers[i] = is.readByte();
				tileFlags[i] = is.readByte();
			}

			hashes = new int[SG_EXT_MAX_AUTO_TILES];
			xs = new short[SG_EXT_MAX_AUTO_TILES];
			ys = new short[SG_EXT_MAX_AUTO_TILES];
			kinds = new byte[SG_EXT_MAX_AUTO_TILES];
			for(int i = 0; i < SG_EXT_MAX_AUTO_TILES; i++) {
				hashes[i] = is.readInt();
				xs[i] = is.readShort();
				ys[i] = is.readShort();
				kinds[i] = is.readByte();
			}

			rowCounts = new short[SG_NUM_ANIMS];
			rowXs = new short[SG_NUM_ANIMS][];
			rowYs = new short[SG_NUM_ANIMS][];
			for(short s = 0; s < SG_NUM_ANIMS; s++) {
				short ns = is.readShort();
				rowCounts[s] = ns;
				rowXs[s] = new short[ns];
				rowYs[s] = new short[ns];
				for(int i = 0; i < ns; i++) {
					rowXs[s][i] = is.readShort();
					rowYs[s][i] = is.readShort();
				}
			}

			// This array is allocated only after every read has succeeded, so a load that fails
			// leaves isLoaded false and a later call tries again.
			loaded = new boolean[SG_NUM_ARCHETYPES];
			groupCounts = new short[SG_NUM_ARCHETYPES];
			groupSizes = new byte[SG_NUM_ARCHETYPES][];
			groupShorts = new short[SG_NUM_ARCHETYPES][][];
			groupInts = new int[SG_NUM_ARCHETYPES][][];
			secondCounts = new short[SG_NUM_ARCHETYPES];
			secondSizes = new byte[SG_NUM_ARCHETYPES][];
			secondShorts = new short[SG_NUM_ARCHETYPES][][];
			secondInts = new int[SG_NUM_ARCHETYPES][][];
			thirdCounts = new short[SG_NUM_ARCHETYPES];
			thirdSizes = new short[SG_NUM_ARCHETYPES][];
			thirdShorts = new short[SG_NUM_ARCHETYPES][][];
			thirdInts = new int[SG_NUM_ARCHETYPES][][];
			entryCounts = new byte[SG_NUM_ARCHETYPES];
			activated = new boolean[SG_NUM_ARCHETYPES][];
			entryMasks = new int[SG_NUM_ARCHETYPES][][];
			entryFlags = new byte[SG_NUM_ARCHETYPES][];
			ResourceManager.closeStream();
		} catch (Exception e) {
			// failWith rethrows the error as a RuntimeException.
			failWith(e, "in SG_Home.construct()");
			return;
		}

	}

	public static void enableEntry(int arch, int idx) {
		loadArchetype(arch);
		spawnEntry(arch, idx);
	}

	public static void disableEntry(int arch, int idx) {
		// The method returns quietly if the archetype is not loaded or the entry was not active.
		if(loaded[arch] == false || releaseEntry(arch, idx) == false)
			return;

		boolean active = false;
		for(int i = 0; i < entryCounts[arch]; i++) {
			if(activated[arch][i]) {
				active = true;
				break;
			}
		}

		if(!active)
			unloadArchetype(arch);
	}

	private static void loadArchetype(int id) {
		try {
			if(loaded[id]) 
				return;
			// The archetype is marked loaded before anything is read, so any later call returns at
			// once.
			loaded[id] = true;

			DataInputStream is = new DataInputStream(ResourceManager.getResourceStream(0x2309029D + id));

			short ints = is.readShort();
			groupCounts[id] = ints;
			groupSizes[id] = new byte[ints];
			groupShorts[id] = new short[ints][];
			groupInts[id] = new int[ints][];
			for(int i = 0; i < ints; i++) {
				byte shorts = is.readByte();
				groupSizes[id][i] = shorts;
				groupShorts[id][i] = new short[shorts];
				groupInts[id][i] = new int[shorts];
				for(int j = 0; j < shorts; j++) {
					groupShorts[id][i][j] = is.readShort();
					// Two shorts form one int, high half first; the low half is masked so its sign
					// does not fill the high bits. For example, 0x0001 and 0xFFFF give 0x0001FFFF.
					groupInts[id][i][j] = ((is.readShort() << 16) | (0xFFFF & is.readShort()));
				}
			}

			ints = is.readShort();
			secondCounts[id] = ints;
			secondSizes[id] = new byte[ints];
			secondShorts[id] = new short[ints][];
			secondInts[id] = new int[ints][];
			for(int i = 0; i < ints; i++) {
				byte shorts = is.readByte();
				secondSizes[id][i] = shorts;
				secondShorts[id][i] = new short[shorts];
				secondInts[id][i] = new int[shorts];
				for(int j = 0; j < shorts; j++) {
					secondShorts[id][i][j] = is.readShort();
					secondInts[id][i][j] = ((is.readShort() << 16) | (0xFFFF & is.readShort()));
				}
			}

			ints = is.readShort();
			thirdCounts[id] = ints;
			thirdSizes[id] = new short[ints];
			thirdShorts[id] = new short[ints][];
			thirdInts[id] = new int[ints][];
			for(int i = 0; i < ints; i++) {
				byte shorts = is.readByte();
				thirdSizes[id][i] = shorts;
				thirdShorts[id][i] = new short[shorts];
				thirdInts[id][i] = new int[shorts];
				for(int j = 0; j < shorts; j++) {
					thirdShorts[id][i][j] = is.readShort();
					// Values in the third group are stored as ten times the short that was read.
					thirdInts[id][i][j] = (10 * is.readShort());
				}
			}

			byte bytes = is.readByte();
			entryCounts[id] = bytes;
			activated[id] = new boolean[bytes];
			entryMasks[id] = new int[bytes][];
			entryFlags[id] = new byte[bytes];

			for(int i = 0; i < bytes; i++) {
				// Each mask holds one bit per tile index, and 24 ints from the stream are read
				// into it.
				int[] set = BitSetUtil.createBits(SG_MAX_USED_TILES);
				for(int j = 0; j < SG_MAX_ENTRIES; j++)
					set[j] = is.readInt();
				entryMasks[id][i] = set;
				entryFlags[id][i] = is.readByte();
			}
			ResourceManager.closeStream();
		} catch (Exception e) {
			failWith(e, "in SG_Home.loadArchetype()");
			return;

		}
	}

	private static void unloadArchetype(int arch) {
		if(!loaded[arch]) 
			return;

		loaded[arch] = false;

		groupSizes[arch] = null;
		groupShorts[arch] = null;
		groupInts[arch] = null;
		secondSizes[arch] = null;
		secondShorts[arch] = null;
		secondInts[arch] = null;
		thirdSizes[arch] = null;
		thirdShorts[arch] = null;
		thirdInts[arch] = null;
		activated[arch] = null;
		entryMasks[arch] = null;
		entryFlags[arch] = null;
	}

	private static void spawnEntry(int arch, int entry) {
		// An entry that is already active skips all loading.
		if(activated[arch][entry])
			return;
		activated[arch][entry] = true;

		int[] auto = BitSetUtil.createBits(SG_MAX_PIECES);
		// mNoCache is set for the duration of the piece loads and cleared at the end.
		ResourceManager.mNoCache = true;

		// mark the pieces whose images still have to be loaded
		for(int i = 0; i < SG_MAX_USED_TILES; i++) {
			if(!BitSetUtil.getBit(entryMasks[arch][entry], i))
				continue;

			int src = slotIds[tileIds[i]];

			if(cells[tileIds[i]] == null)
				cells[tileIds[i]] = new TileImage();

			TileImage dst = cellAt(i);
			byte layer = tileLayers[i];

			if(dst.isFlagSet(layer))
				continue;

			// An unloaded layer marks its source piece for loading in the second loop; any other
			// layer that is not flagged is loaded with null data.
			if(dst.isUnloaded(layer)) {
				if(!BitSetUtil.getBit(auto, src))
					BitSetUtil.setBit(auto, src, true);
			} else
				dst.load(null, layer);
		}

		// load in needed images
		for(int i = 0; i < SG_MAX_PIECES; i++) {
			if(!BitSetUtil.getBit(auto, i))
				continue;

			// Each marked piece is fetched once and shared by every tile of this entry that uses
			// it.
			byte[] data = ResourceManager.getResource(resolveFrame(i));

			for(int j = 0; j < SG_MAX_USED_TILES; j++) {
				if(!BitSetUtil.getBit(entryMasks[arch][entry], j))
					continue;
				if(i != slotIds[tileIds[j]])
					continue;

				TileImage dst = cellAt(j);
				byte layer = tileLayers[j];

				// When the tile has a blob index, swapPayload is called with that blob both before
				// and after this tile's load.
				if(slotFlags[tileIds[j]] != -1)
					PayloadSplicer.swapPayload(data, blobs[slotFlags[tileIds[j]]]);
				dst.load(data, layer);
				if(slotFlags[tileIds[j]] != -1)
					PayloadSplicer.swapPayload(data, blobs[slotFlags[tileIds[j]]]);
			}
		}
		ResourceManager.mNoCache = false;
	}

	private static boolean releaseEntry(int arch, int entry) {
		// Returning false here tells disableEntry to stop without unloading anything.
		if(!activated[arch][entry])
			return false;

		activated[arch][entry] = false;

		// check whether any other active entry still uses the tile
		for(int i = 0; i < SG_MAX_USED_TILES; i++) {
			TileImage slot;
			if((slot = cellAt(i)) == null)
				continue;

			boolean used = false;
			// This entry was already cleared above, so only other active entries in loaded
			// archetypes count; the labelled break stops at the first one whose mask has tile i.
			check: for(int j = 0; j < SG_NUM_ARCHETYPES && !used; j++) {
				if(!loaded[j])
					continue;
				for(int k = 0; k < entryCounts[j]; k++) {
					if(!activated[j][k])
						continue;

					if(BitSetUtil.getBit(entryMasks[j][k], i)) {
						used = true;
						break check;
					}
				}
			}
			if(!used) {
				// Only this tile's layer is unloaded; the shared cell is dropped only when no flag
				// at all remains on it.
				slot.unload(tileLayers[i]);

				if(!slot.hasAnyFlag())
					cells[tileIds[i]] = null;
			}
		}

		return true;
	}

	/**
	 * Walks the per-pack piece counts to find the pack; e.g. counts 100 and 151 with i 120 give
	 * pack 1 and frame 20, the piece's index within its pack.
	 */
	private static int resolveFrame(final int i) {
		int pack = 0;
		int frame = i;

		// find the pack that holds the piece
		while(frame >= pieceCounts[pack]) {
			frame -= pieceCounts[pack];
			pack++;
		}

		// The resource id holds the pack times 65536 plus the frame; for example, pack 1 frame 20
		// adds 65556 to the base.
		return 0x220702A6 + ((pack * 65536) + frame);
	}

	public static int cellPosition(int tile) {
		int width, height;

		// Smaller indices take their size from the loaded image; larger ones read the auto-tile
		// table at tile minus 766, so tile 770 reads row 4.
		if(tile < SG_MAX_USED_TILES) {
			TileImage img = cellAt(tile);
			// Bit 2 of the layer swaps width and height for this tile.
			if((tileLayers[tile] & (1 << 2)) == 0) {
				width = img.getWidth();
				height = img.getHeight();
			} else {
				width = img.getHeight();
				height = img.getWidth();
			}
		} else {
			int ri = tile - SG_MAX_USED_TILES;
			width = xs[ri];
			height = ys[ri];
		}

		// height is masked, so a negative height does not spread into the width half.
		return (width << 16) | (height & 0xFFFF);
	}

	public static TileImage cellAt(int i) {
		// This returns null until spawnEntry has created the tile's cell, and again after
		// releaseEntry drops it.
		return cells[tileIds[i]];
	}

	private static void failWith(Exception ex, String s) {
		ex.printStackTrace();
		throw new RuntimeException("spriteGlu: exited abnormally : " + s + " : " + ex);
	}
}
