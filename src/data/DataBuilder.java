import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * The data builder: writes every resource file that start-up and the menus read into the jar root,
 * from the tables below and the text tables beside this file (strings_*.txt, font.txt). The layouts
 * are those that ResourceManager, BitmapFont, TileImage, SoundPlayer, SpriteGlu and AgData read.
 * Maven runs it in generate-resources:
 *
 *   java src/data/DataBuilder.java OUTPUT_DIR [TABLE_DIR, default src/data]
 *
 * A resource id with bit 0x20000000 is entry (id & 0x7FFF) of the aggregate file named by bits
 * 16-23 in hex (255 = the selected language's aggregate); any other id is the plain file named by
 * its low 15 bits in hex. Every check below stops the build, so a table slip never reaches a jar.
 */
public class DataBuilder {

	/** Language entries of INIT_DATA: name (Glu-Locale), type (shown in the language menu), string aggregate, table. */
	static final Object[][] LANGUAGES = {
		{"en", "ENGLISH", 0x0C, "strings_en.txt"},
		{"de", "DEUTSCH", 0x0D, "strings_de.txt"},
	};

	/** Every string the code reads (entry numbers of 0x21FFxxxx); the 18 level texts 0x1B4-0x1C5 are added in main. */
	static final int[] STRINGS = {
		0x25B, 0x25C, 0x25E, 0x261, 0x262, 0x264, 0x266, 0x267, 0x268, 0x269, 0x26E, 0x26F, 0x270,
		0x276, 0x277, 0x27A, 0x27B, 0x27D, 0x27E, 0x281, 0x282, 0x284, 0x285, 0x286, 0x287, 0x288,
		0x289, 0x28A, 0x28B, 0x28C, 0x28D, 0x28E, 0x291, 0x292, 0x294, 0x295, 0x297, 0x298, 0x299,
		0x29A, 0x29B,
	};

	/** Menus choose by text, so the items of each of these lists must differ (main, pause, answers, state 46). */
	static final int[][] MENUS = {
		{0x25B, 0x298, 0x25E, 0x269, 0x25C, 0x27B, 0x264, 0x27A, 0x27D},
		{0x295, 0x276, 0x25C, 0x269, 0x26E},
		{0x281, 0x285},
		{0x276, 0x26E},
	};

	/** Option rows are matched with startsWith: none of these labels may begin another one. */
	static final int[] OPTION_LABELS = {0x270, 0x29A, 0x26F};

	/** Placeholder images (plain colour fills): id, width, height, then one colour per equal cell across. */
	static final int[][] IMAGES = {
		{0x0200025D, 60, 10, 0x2E7D32, 0xC62828, 0x616161}, // soft-key strip: OK, back, cancel cells
		{0x02000290, 8, 8, 0xF2B700},     // progress sprite, also the menu cursor
		{0x02000272, 8, 4, 0x9E9E9E},     // arrow icon, also the three small icons
		{0x0200027C, 120, 40, 0x1565C0},  // title (the animation crops 43 and 57 px of it)
		{0x02000273, 120, 60, 0x6A1B9A},  // first splash screen
		{0x02000278, 100, 32, 0xB71C1C},  // logo: the marked splash, then the menu title image
		{0x02000274, 120, 12, 0x455A64},  // last splash entry: drawn under the marked splash
	};

	/** Sounds, plain MIDI files: id, then the notes (MIDI key numbers) of a short tune. */
	static final int[][] SOUNDS = {
		{0x0B000100, 60, 64, 67, 72, 67, 72}, // title tune
		{0x0B000101, 72},                     // "sound on" sample, also sound slot 0
		{0x0B000102, 60}, {0x0B000103, 62}, {0x0B000104, 64}, {0x0B000105, 65}, {0x0B000106, 67},
		{0x0B000107, 69}, {0x0B000108, 71}, {0x0B000109, 48, 43}, {0x0B00010A, 72, 76, 79},
	};

	/** Keysets in aggregate /a (id 0x250Axxxx): entry number, listed ids. */
	static final int[][] KEYSETS = {
		{0x10B, 0x0B000101, 0x0B000102, 0x0B000103, 0x0B000104, 0x0B000105, // the ten sound slots
			0x0B000106, 0x0B000107, 0x0B000108, 0x0B000109, 0x0B00010A},
		{0x255},                                                // preload list: nothing to preload
		{0x256, 0x02000272, 0x02000272, 0x02000272},            // small icons (three are used)
		{0x258, 0x02000273, 0x02000278, 0x02000274},            // splash screens; the last is never shown alone
	};

	static final int INIT_DATA = 0x257, FONT_SHEET = 0x02000293, FONT_METRICS = 0x03000279;
	static final int CELL_ROWS = 9, LINE_HEIGHT = 12, CHAR_SPACING = 1, SPACE_ADVANCE = 4;

	static File out;

	public static void main(String[] args) throws IOException {
		out = new File(args[0]);
		File tables = new File(args.length > 1 ? args[1] : "src/data");
		out.mkdirs();
		int[] required = new int[STRINGS.length + 18];
		System.arraycopy(STRINGS, 0, required, 0, STRINGS.length);
		for (int level = 0; level < 18; level++) {
			required[STRINGS.length + level] = 0x1B4 + level;
		}

		StringBuffer shown = new StringBuffer();   // every text the font must draw
		ByteArrayOutputStream init = new ByteArrayOutputStream();
		DataOutputStream initData = new DataOutputStream(init);
		initData.writeInt(0);                      // no type-0x06 links
		initData.writeByte(LANGUAGES.length);
		for (int i = 0; i < LANGUAGES.length; i++) {
			String type = (String) LANGUAGES[i][1];
			int aggregate = (Integer) LANGUAGES[i][2];
			TreeMap<Integer, String> strings = readStrings(new File(tables, (String) LANGUAGES[i][3]));
			checkStrings(strings, required, (String) LANGUAGES[i][3]);
			initData.writeUTF((String) LANGUAGES[i][0]);
			initData.writeUTF(type);
			initData.writeInt(aggregate);
			shown.append(type);
			TreeMap<Integer, byte[]> entries = new TreeMap<Integer, byte[]>();
			for (Map.Entry<Integer, String> e : strings.entrySet()) {
				shown.append(e.getValue().toUpperCase());
				entries.put(e.getKey(), e.getValue().getBytes("UTF-8"));
			}
			write(Integer.toHexString(aggregate), aggregate(entries));
		}

		TreeMap<Integer, byte[]> a = new TreeMap<Integer, byte[]>(); // aggregate /a: keysets and INIT_DATA
		for (int i = 0; i < KEYSETS.length; i++) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(b);
			d.writeShort(KEYSETS[i].length - 1);
			for (int k = 1; k < KEYSETS[i].length; k++) {
				d.writeInt(KEYSETS[i][k]);
			}
			a.put(KEYSETS[i][0], b.toByteArray());
		}
		a.put(INIT_DATA, init.toByteArray());
		write("a", aggregate(a));

		for (int i = 0; i < IMAGES.length; i++) {
			int[] im = IMAGES[i];
			int w = im[1], h = im[2], cells = im.length - 3;
			if (w % cells != 0 || (im[0] == 0x0200027C && w < 57)) {
				throw new IllegalStateException("image size " + Integer.toHexString(im[0]));
			}
			int[] argb = new int[w * h];
			for (int p = 0; p < argb.length; p++) {
				argb[p] = 0xFF000000 | im[3 + (p % w) / (w / cells)];
			}
			writeFile(im[0], png(w, h, argb));
		}
		for (int i = 0; i < SOUNDS.length; i++) {
			writeFile(SOUNDS[i][0], midi(SOUNDS[i]));
		}
		buildFont(new File(tables, "font.txt"), shown.toString());

		// Read by the loader thread (task 0) before the about text: their plainest empty forms, so
		// that it runs to the end. Game data 2/2 replaces them with the level data.
		TreeMap<Integer, byte[]> glu = new TreeMap<Integer, byte[]>(); // /9 entry 0x29C, SpriteGlu.loadTables: every count 0
		glu.put(0x29C, new byte[2 * 2 + 2 * 2 + 296 * 3 + 766 * 4 + 14 * 9 + 5 * 2]);
		write("9", aggregate(glu));
		write("27f", new byte[10]);                // AgData.load: five zero counts
	}

	/** Reads "HEX text" lines ('#' starts a comment line, "\n" is a line break). */
	static TreeMap<Integer, String> readStrings(File file) throws IOException {
		TreeMap<Integer, String> map = new TreeMap<Integer, String>();
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		for (String line; (line = in.readLine()) != null;) {
			if (line.trim().length() == 0 || line.startsWith("#")) {
				continue;
			}
			int space = line.indexOf(' ');
			Integer id = Integer.valueOf(line.substring(0, space), 16);
			if (map.put(id, line.substring(space + 1).replace("\\n", "\n")) != null) {
				throw new IllegalStateException(file + ": string " + line.substring(0, space) + " twice");
			}
		}
		in.close();
		return map;
	}

	static void checkStrings(TreeMap<Integer, String> strings, int[] required, String name) {
		for (int i = 0; i < required.length; i++) {
			if (!strings.containsKey(required[i])) {
				throw new IllegalStateException(name + ": no string " + Integer.toHexString(required[i]));
			}
		}
		if (strings.size() != required.length) {
			throw new IllegalStateException(name + ": strings the code does not read");
		}
		for (int m = 0; m < MENUS.length; m++) {
			for (int i = 0; i < MENUS[m].length; i++) {
				for (int k = i + 1; k < MENUS[m].length; k++) {
					if (text(strings, MENUS[m][i]).equals(text(strings, MENUS[m][k]))) {
						throw new IllegalStateException(name + ": same menu item " + text(strings, MENUS[m][i]));
					}
				}
			}
		}
		for (int i = 0; i < OPTION_LABELS.length; i++) {
			for (int k = 0; k < OPTION_LABELS.length; k++) {
				if (i != k && text(strings, OPTION_LABELS[k]).startsWith(text(strings, OPTION_LABELS[i]))) {
					throw new IllegalStateException(name + ": option label is a prefix " + text(strings, OPTION_LABELS[i]));
				}
			}
		}
	}

	static String text(TreeMap<Integer, String> strings, int id) {
		return strings.get(id).toUpperCase();
	}

	/**
	 * Bitmap font: sheet PNG (glyphs side by side, white on transparent) and the metrics file
	 * (5 unused bytes, line height, char spacing, 1 unused byte, u16 basic count, u16 special count,
	 * UTF codes, 8-byte basic records, 4-byte special records). Tab and space are the two specials,
	 * so they are the two lowest codes; every glyph sits on the baseline of a CELL_ROWS-row cell.
	 */
	static void buildFont(File file, String shown) throws IOException {
		TreeMap<Character, List<String>> glyphs = new TreeMap<Character, List<String>>(); // char -> {drop, rows...}
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		List<String> rows = null;
		for (String line; (line = in.readLine()) != null;) {
			if (line.startsWith("[")) {
				rows = new ArrayList<String>();
				String drop = line.substring(3).trim();
				rows.add(drop.length() == 0 ? "0" : drop);
				glyphs.put(line.charAt(1), rows);
			} else if (line.length() > 0 && !line.startsWith("//")) {
				rows.add(line);
			}
		}
		in.close();
		for (int i = 0; i < shown.length(); i++) {
			char c = shown.charAt(i);
			if (c != ' ' && c != '\n' && !glyphs.containsKey(c)) {
				throw new IllegalStateException("font.txt has no glyph for '" + c + "'");
			}
		}
		int sheetW = 0, sheetH = 0;
		for (List<String> g : glyphs.values()) {
			sheetW += g.get(1).length() + 1;
			sheetH = Math.max(sheetH, g.size() - 1);
		}
		int[] sheet = new int[sheetW * sheetH];
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		d.write(new byte[5]);
		d.writeByte(LINE_HEIGHT);
		d.writeByte(CHAR_SPACING);
		d.writeByte(0);
		d.writeShort(glyphs.size());
		d.writeShort(2);
		StringBuffer codes = new StringBuffer();
		for (char c : glyphs.keySet()) {
			codes.append(c);
		}
		d.writeUTF(codes.toString());
		int x = 0;
		for (List<String> g : glyphs.values()) {
			int w = g.get(1).length(), h = g.size() - 1;
			for (int r = 0; r < h; r++) {
				String row = g.get(r + 1);
				for (int c = 0; c < w; c++) {
					if (row.charAt(c) == '#') {
						sheet[r * sheetW + x + c] = 0xFFFFFFFF;
					}
				}
			}
			d.writeShort(x);
			d.writeShort(0);
			d.writeByte(w);
			d.writeByte(h);
			d.writeByte(0);
			d.writeByte(CELL_ROWS - h + Integer.parseInt(g.get(0)));
			d.writeByte(w);
			d.writeByte(0);
			x += w + 1;
		}
		d.writeChar('\t');
		d.writeByte(0);
		d.writeByte(SPACE_ADVANCE);
		d.writeChar(' ');
		d.writeByte(0);
		d.writeByte(SPACE_ADVANCE);
		writeFile(FONT_SHEET, png(sheetW, sheetH, sheet));
		writeFile(FONT_METRICS, b.toByteArray());
	}

	/**
	 * Aggregate file: u16 flags (0x4000 = 32-bit offsets), u16 count, count x {u16 entry, offset},
	 * u32 end; offsets are absolute file positions, data contiguous in TOC order.
	 */
	static byte[] aggregate(TreeMap<Integer, byte[]> entries) throws IOException {
		int n = entries.size(), size = 0;
		for (byte[] e : entries.values()) {
			size += e.length;
		}
		boolean large = 4 + 4 * n + 4 + size > 0xFFFF;
		int offset = 4 + n * (large ? 6 : 4) + 4;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		d.writeShort(large ? 0x4000 : 0);
		d.writeShort(n);
		for (Map.Entry<Integer, byte[]> e : entries.entrySet()) {
			d.writeShort(e.getKey() & 0x7FFF);
			if (large) {
				d.writeInt(offset);
			} else {
				d.writeShort(offset);
			}
			offset += e.getValue().length;
		}
		d.writeInt(offset);
		for (byte[] e : entries.values()) {
			d.write(e);
		}
		return b.toByteArray();
	}

	/** Type-0 MIDI file: one track, piano, each note an eighth at 120 bpm. */
	static byte[] midi(int[] sound) throws IOException {
		ByteArrayOutputStream t = new ByteArrayOutputStream();
		t.write(new byte[] {0, (byte) 0xC0, 0});
		for (int i = 1; i < sound.length; i++) {
			t.write(new byte[] {0, (byte) 0x90, (byte) sound[i], 100, 48, (byte) 0x80, (byte) sound[i], 64});
		}
		t.write(new byte[] {0, (byte) 0xFF, 0x2F, 0});
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		d.writeBytes("MThd");
		d.writeInt(6);
		d.writeShort(0);
		d.writeShort(1);
		d.writeShort(96);
		d.writeBytes("MTrk");
		d.writeInt(t.size());
		t.writeTo(d);
		return b.toByteArray();
	}

	/** PNG, 8-bit RGBA, one IDAT. */
	static byte[] png(int w, int h, int[] argb) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				int p = argb[y * w + x];
				raw.write(new byte[] {(byte) (p >> 16), (byte) (p >> 8), (byte) p, (byte) (p >>> 24)});
			}
		}
		Deflater deflater = new Deflater(9);
		deflater.setInput(raw.toByteArray());
		deflater.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!deflater.finished()) {
			z.write(buf, 0, deflater.deflate(buf));
		}
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		d.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream i = new DataOutputStream(ihdr);
		i.writeInt(w);
		i.writeInt(h);
		i.write(new byte[] {8, 6, 0, 0, 0});
		chunk(d, "IHDR", ihdr.toByteArray());
		chunk(d, "IDAT", z.toByteArray());
		chunk(d, "IEND", new byte[0]);
		return b.toByteArray();
	}

	static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes("ISO-8859-1"));
		crc.update(data);
		d.writeInt(data.length);
		d.writeBytes(type);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}

	static void writeFile(int id, byte[] data) throws IOException {
		write(Integer.toHexString(id & 0x7FFF), data);
	}

	static void write(String name, byte[] data) throws IOException {
		FileOutputStream f = new FileOutputStream(new File(out, name));
		f.write(data);
		f.close();
	}
}
