import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Method;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The resource layer the menus load through: aggregate files (TOC, entry sizes, skipping),
 * keysets, INIT_DATA and strings. The aggregates are built here as bytes (gaps/menus.md B.2-B.5).
 */
public class MenusResourceTest {

	/** An aggregate file: u16 flags, u16 count, [u16 idBase], count x ([u16 id] offset), u32 end, data. */
	static byte[] aggregate(boolean indexed, boolean large, int[] ids, byte[][] data) throws Exception {
		int n = ids.length;
		int off = 4 + (indexed ? 2 : 2 * n) + n * (large ? 4 : 2) + 4;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort((indexed ? 0x8000 : 0) | (large ? 0x4000 : 0));
		out.writeShort(n);
		if (indexed) out.writeShort(ids[0]);
		for (int i = 0; i < n; i++) {
			if (!indexed) out.writeShort(ids[i]);
			if (large) out.writeInt(off); else out.writeShort(off);
			off += data[i].length;
		}
		out.writeInt(off);
		for (int i = 0; i < n; i++) out.write(data[i]);
		return bytes.toByteArray();
	}

	static byte[] keyset(int[] ids) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(ids.length);
		for (int i = 0; i < ids.length; i++) out.writeInt(ids[i]);
		return bytes.toByteArray();
	}

	/**
	 * Opens aggregate aggrId from bytes: ResourceManager's own TOC reader parses it (the in-memory
	 * one, given the file through the aggregate cache), then the stream is left just past the TOC,
	 * where openStream leaves it for the stream readers the game uses.
	 */
	static void open(int aggrId, byte[] file) throws Exception {
		ResourceManager.closeStream();
		ResourceManager.mCacheAggregates = true;
		ResourceManager.mAggrCache.put(new Integer(aggrId), file);
		Method toc = ResourceManager.class.getDeclaredMethod("openMemoryStream", new Class[] {int.class, boolean.class});
		toc.setAccessible(true);
		toc.invoke(null, new Object[] {new Integer(aggrId), Boolean.TRUE});
		ResourceManager.mInMemory = false;
		ResourceManager.mStream = new DataInputStream(new ByteArrayInputStream(file));
		ResourceManager.mStream.skip(ResourceManager.mAggrMemOffset);
		ResourceManager.mAggrStreamOffset = ResourceManager.mAggrMemOffset;
	}

	@Test
	public void everyTocLayoutGivesEachEntryItsOwnBytesAndSkipsUnreadOnes() throws Exception {
		byte[][] data = {"one".getBytes(), {}, "three!".getBytes(), "4".getBytes()};
		int[] ids = {0x300, 0x301, 0x302, 0x303};
		for (int layout = 0; layout < 4; layout++) {
			ResourceManager.mCache.clear();
			open(0x0A, aggregate((layout & 1) != 0, (layout & 2) != 0, ids, data));
			assertEquals(0x200A0301, ResourceManager.mAggrTOC[1]);
			assertArrayEquals(data[0], ResourceManager.getResource(0x230A0300));
			assertArrayEquals(data[2], ResourceManager.getResource(0x230A0302));
			assertArrayEquals(data[3], ResourceManager.getResource(0x230A0303));
		}
	}

	@Test
	public void keysetsAndInitDataReadFromTheAggregate() throws Exception {
		ByteArrayOutputStream init = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(init);
		out.writeInt(1);
		out.writeInt(0x02000272);
		out.writeByte(2);
		out.writeUTF("en");
		out.writeUTF("ENGLISH");
		out.writeInt(0x0C);
		out.writeUTF("de");
		out.writeUTF("DEUTSCH");
		out.writeInt(0x0D);
		byte[] file = aggregate(false, false, new int[] {0x10B, 0x257},
				new byte[][] {keyset(new int[] {0, 0x0B000100, 0x02000272}), init.toByteArray()});

		open(0x0A, file);
		assertArrayEquals(new int[] {0, 0x0B000100, 0x02000272}, ResourceManager.getKeyset(0x250A010B));
		assertNull(ResourceManager.mStream);
		assertArrayEquals(new int[] {0x02000290}, ResourceManager.getKeyset(0x02000290));

		open(0x0A, file);
		ResourceManager.loadInitData();
		assertArrayEquals(new int[] {0x02000272}, ResourceManager.mIdMap);
		assertArrayEquals(new String[] {"en", "de"}, ResourceManager.mNames);
		assertArrayEquals(new String[] {"ENGLISH", "DEUTSCH"}, ResourceManager.mTypes);
		assertArrayEquals(new int[] {0x0C, 0x0D}, ResourceManager.mEntryAggrIDs);
		ResourceManager.selectEntry("de");
		assertEquals(1, ResourceManager.mCurrentIndex);
		ResourceManager.selectEntry("xx");
		assertEquals(0, ResourceManager.mCurrentIndex);
		ResourceManager.selectEntry("multi");
		assertEquals(-1, ResourceManager.mCurrentIndex);
	}

	@Test
	public void stringsComeFromTheSelectedEntryUpperCasedWithPlaceholdersFilled() throws Exception {
		ResourceManager.mNames = new String[] {"en", "de"};
		ResourceManager.mEntryAggrIDs = new int[] {0x0C, 0x0D};
		ResourceManager.selectEntry("de");
		open(0x0D, aggregate(false, false, new int[] {0x291, 0x277},
				new byte[][] {"version %S by %N, grün".getBytes("UTF-8"), "knights".getBytes("UTF-8")}));
		String about = ResourceManager.getString(0x21FF0291);
		assertEquals("VERSION %S BY %N, GRÜN", about);
		// cached: the same object again (TextMenu's blink compares references)
		assertSame(about, ResourceManager.getString(0x21FF0291));
		// as CommandTable.loadSprites builds maintext
		String text = StringUtil.replaceAll(about, "%S", "1.0.0");
		text = StringUtil.replaceAll(text, "%N", ResourceManager.getString(0x21FF0277));
		assertEquals("VERSION 1.0.0 BY KNIGHTS, GRÜN", text);
		assertNull(ResourceManager.getString(0));
		ResourceManager.useRawIds = true;
		assertEquals("570360465", ResourceManager.getString(570360465));
		ResourceManager.useRawIds = false;
	}
}
