import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * BitmapFont's glyph lookup: each character must get its own record, found through the sorted
 * merge of basic and special glyphs.
 */
public class MenusFontTest {

	static final String PNG_1X1 = "89504e470d0a1a0a0000000d49484452000000010000000108060000001f15c489"
			+ "0000000b49444154789c6360000200000500017a5eab3f0000000049454e44ae426082";

	/**
	 * Two hex digits make one byte, so the array is half the string's length.
	 */
	static byte[] png() {
		byte[] png = new byte[PNG_1X1.length() / 2];
		for (int i = 0; i < png.length; i++) png[i] = (byte) Integer.parseInt(PNG_1X1.substring(2 * i, 2 * i + 2), 16);
		return png;
	}

	@Test
	public void everyGlyphGetsItsOwnAdvance() throws Exception {
		Emu.start();
		// The font image is served from ResourceManager's cache under the id given to load, so no
		// image file is read.
		ResourceManager.mCache.put(new Integer(33555091), png());

		// basic glyphs "\t !ABC" with advances 1..6, special glyph 'Z' with advance 9
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Byte 5 of this header carries the line height, which is asserted below as 12.
		out.write(new byte[] {0, 0, 0, 0, 0, 12, 0, 0});
		// The six basic glyphs, one for each character of the UTF string below.
		out.writeShort(6);
		out.writeShort(1);
		out.writeUTF("\t !ABC");
		for (int i = 0; i < 6; i++) {
			out.writeShort(0);
			out.writeShort(0);
			// The fifth byte of each record is the advance, i + 1, giving 1..6 in character order.
			out.write(new byte[] {1, 1, 0, 0, (byte) (i + 1), 0});
		}
		out.writeChar('Z');
		out.write(new byte[] {0, 9});
		// the metrics as ResourceManager's reader leaves an open aggregate /a holding only them
		ResourceManager.closeStream();
		// Aggregate 0x0A and TOC entry 0x279 match the two halves of the id 0x230A0279 given to
		// load. Offsets 0..size make the whole stream that entry's data.
		ResourceManager.mCurrentAggrID = 0x0A;
		ResourceManager.mAggrTOC = new int[] {0x279};
		ResourceManager.mAggrOffsets = new int[] {0, bytes.size()};
		ResourceManager.mStream = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));

		BitmapFont.load(33555091, 0x230A0279);
		assertEquals(12, BitmapFont.getLineHeight());
		String codes = "\t !ABCZ";
		int[] advances = {1, 2, 3, 4, 5, 6, 9};
		for (int i = 0; i < codes.length(); i++) {
			assertEquals("width of '" + codes.charAt(i) + "'", advances[i], BitmapFont.stringWidth(codes.substring(i, i + 1)));
		}
		// A character in neither glyph set has width 0.
		assertEquals(0, BitmapFont.stringWidth("Q"));
		// 1 + 3 + 4 + 9 = 17. Widths add up across basic and special glyphs.
		assertEquals(1 + 3 + 4 + 9, BitmapFont.stringWidth("\t!AZ"));
	}
}
