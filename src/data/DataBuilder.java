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
 * The data builder: writes every resource file the game reads into the jar root (start-up, menus,
 * the script and the levels), from the tables below and the text tables beside this file
 * (strings_*.txt, font.txt). The layouts are those that ResourceManager, BitmapFont, TileImage,
 * SoundPlayer, SpriteGlu, AgData, MapManager and LevelManager read.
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

	/**
	 * FONT_SHEET is written as file "293" and FONT_METRICS as "279"; INIT_DATA is entry 0x257 of
	 * /a.
	 */
	static final int INIT_DATA = 0x257, FONT_SHEET = 0x02000293, FONT_METRICS = 0x03000279;
	static final int CELL_ROWS = 9, LINE_HEIGHT = 12, CHAR_SPACING = 1, SPACE_ADVANCE = 4;

	// ---- Script and level data: AgData /27f, SpriteGlu /9 and pieces /7, maps, tiles, levels ----

	/** Script states: each kind enters its top state; S_NONE has no edges. */
	static final int S_MENU = 0, S_ROOT = 1, S_LEVEL = 2, S_KNIGHT = 3, S_DONE = 4, S_DOOR = 5, S_NONE = 6, STATES = 7;
	/** Kinds: 0 the root at start-up, 1 the level (LevelManager spawns both), 2 and 3 from the level lists; 102 answers the menus. */
	static final int K_ROOT = 0, K_LEVEL = 1, K_KNIGHT = 2, K_DOOR = 3, K_MENU = 102, KIND_COUNT = 103;
	/** Events: enter, animation over, touch (UnitCollision), key bit b pressed 176 + b / released 200 + b, level n 224 + n. */
	static final int ENTER = 127, ANIM_OVER = 129, TOUCH = 130, KEY_DOWN = 176, KEY_UP = 200, LEVEL = 224,
			LOADED = 262, LEVEL_START = 263, HOST_PAUSE = 414, NEW_GAME = 461, CONTINUE = 462, RESTART = 473;
	/** SoftKeys key bits. */
	static final int FIRE = 4, RIGHT = 5, LEFT = 6, RIGHT_SOFT = 21;
	/** Operations 0-71 add a keyed unit to the sprite, 72-125 are commands run at once. */
	static final int FOLLOW = 0, CLAMP = 2, MOVE = 4, COLLIDE = 5, ANIM = 9, SIZE = 18, LOADER = 47, RENDER = 67,
			GOTO = 72, LEVEL_FILES = 84, FACE = 91, SHOW_MAP = 92, FOCUS = 93, LEVEL_DONE = 101, WAKE = 103,
			LOAD_LEVEL = 106, MENU = 107, RESTART_LEVEL = 108, LOAD_SPRITES = 124;
	/** Parameters each used operation takes (EffectTable unit sizes minus one for 0-71). */
	static final int[][] PARAMS = {
		{FOLLOW, 5}, {CLAMP, 1}, {MOVE, 3}, {COLLIDE, 1}, {ANIM, 3}, {SIZE, 3}, {LOADER, 0}, {RENDER, 2}, {GOTO, 1},
		{LEVEL_FILES, 4}, {FACE, 1}, {SHOW_MAP, 0}, {FOCUS, 4}, {LEVEL_DONE, 0}, {WAKE, 3}, {LOAD_LEVEL, 0}, {MENU, 1},
		{RESTART_LEVEL, 0}, {LOAD_SPRITES, 2},
	};
	/** Animations of archetype 0 (ANIMS below). */
	static final int A_IDLE = 0, A_WALK = 1, A_STRIKE = 2, A_CHEER = 3, A_DOOR = 4;
	/** The walk in world units a second (1024 = one 8-px tile), and the boxes UnitCollision tests. */
	static final int SPEED = 12288, KNIGHT_W = 1536, KNIGHT_H = 2560, DOOR_W = 2048, DOOR_H = 3072;

	/** Kinds with a script: kind, parent kind (-1 = none), top state. Every other kind is a root in S_NONE. */
	static final int[][] KINDS = {
		{K_ROOT, K_MENU, S_ROOT}, {K_LEVEL, K_MENU, S_LEVEL}, {K_KNIGHT, -1, S_KNIGHT}, {K_DOOR, -1, S_DOOR},
		{K_MENU, -1, S_MENU},
	};

	/**
	 * The script, one action a row: state, event, operation, parameters. Consecutive rows of one
	 * state and event are one edge. The level node's "level n" edges come from LEVELS.
	 */
	static final int[][] SCRIPT = {
		// the menus' answers, inherited by the root and the level node
		{S_MENU, NEW_GAME, LOAD_LEVEL},                     // the level picked (CommandTable.PlayerLevel)
		{S_MENU, CONTINUE, LOAD_LEVEL},
		{S_MENU, RESTART, RESTART_LEVEL},
		{S_ROOT, ENTER, MENU, 22},                          // start-up, quit, demo limit: main menu
		{S_LEVEL, LEVEL_START, LOADER},                     // op 47 runs the loading steps
		{S_LEVEL, LEVEL + 18, MENU, 22},                    // after the last level
		{S_LEVEL, LOADED, SHOW_MAP},
		{S_LEVEL, LOADED, WAKE, K_DOOR, 1, 1},
		{S_LEVEL, LOADED, WAKE, K_KNIGHT, 1, 1},
		{S_LEVEL, LOADED, FOCUS, K_KNIGHT, 1, 1, 1},        // camera snaps to the knight, keys go to it
		{S_KNIGHT, ENTER, RENDER, 0, 0},                    // archetype 0, entry 0
		{S_KNIGHT, ENTER, ANIM, A_IDLE, 1, 0},
		{S_KNIGHT, ENTER, MOVE, 0, 0, 1},
		{S_KNIGHT, ENTER, SIZE, KNIGHT_W, KNIGHT_H, 0},
		{S_KNIGHT, ENTER, COLLIDE, K_DOOR},
		{S_KNIGHT, ENTER, CLAMP, 0},
		{S_KNIGHT, ENTER, FOLLOW, 0, 0, 0, 0, 0},
		{S_KNIGHT, ANIM_OVER, ANIM, A_IDLE, 1, 0},
		{S_KNIGHT, TOUCH, GOTO, S_DONE},                    // at the door
		{S_KNIGHT, KEY_DOWN + FIRE, ANIM, A_STRIKE, 0, 0},
		{S_KNIGHT, KEY_DOWN + RIGHT, FACE, 0},
		{S_KNIGHT, KEY_DOWN + RIGHT, MOVE, SPEED, 0, 1},
		{S_KNIGHT, KEY_DOWN + RIGHT, ANIM, A_WALK, 1, 0},
		{S_KNIGHT, KEY_DOWN + LEFT, FACE, -1},              // flagged: drawn and moved mirrored
		{S_KNIGHT, KEY_DOWN + LEFT, MOVE, SPEED, 0, 1},
		{S_KNIGHT, KEY_DOWN + LEFT, ANIM, A_WALK, 1, 0},
		{S_KNIGHT, KEY_DOWN + RIGHT_SOFT, MENU, 32},        // pause menu
		{S_KNIGHT, KEY_UP + RIGHT, MOVE, 0, 0, 1},
		{S_KNIGHT, KEY_UP + RIGHT, ANIM, A_IDLE, 1, 0},
		{S_KNIGHT, KEY_UP + LEFT, MOVE, 0, 0, 1},
		{S_KNIGHT, KEY_UP + LEFT, ANIM, A_IDLE, 1, 0},
		{S_KNIGHT, HOST_PAUSE, MENU, 32},
		{S_DONE, ENTER, MOVE, 0, 0, 1},
		{S_DONE, ENTER, ANIM, A_CHEER, 0, 0},
		{S_DONE, ANIM_OVER, LEVEL_DONE},                    // records progress, loads the next level
		{S_DOOR, ENTER, RENDER, 0, 0},
		{S_DOOR, ENTER, ANIM, A_DOOR, 1, 0},
		{S_DOOR, ENTER, MOVE, 0, 0, 0},
		{S_DOOR, ENTER, SIZE, DOOR_W, DOOR_H, 0},
	};

	/** Levels 0-17: map (entry of keyset 0x254), tile set (keyset 0x10C + t), the door's column. */
	static final int[][] LEVELS = {
		{0, 0, 20}, {0, 0, 24}, {0, 0, 28}, {0, 0, 32}, {0, 0, 36}, {0, 0, 40}, {0, 0, 44}, {0, 0, 48}, {0, 0, 52},
		{1, 1, 20}, {1, 1, 24}, {1, 1, 28}, {1, 1, 32}, {1, 1, 36}, {1, 1, 40}, {1, 1, 44}, {1, 1, 48}, {1, 1, 54},
	};
	/** Row whose top is the floor in every map, and the knight's start column. */
	static final int FLOOR = 34, START = 3;

	/** Tile sets (PNG 0x02000310 + 16 t + i, 8 x 8): colour, and the colour of its top and left edge. */
	static final int[][][] TILESETS = {
		{{0x1E3A5F, 0x1E3A5F}, {0x3C8D2F, 0x5DBB46}, {0x6D4C2F, 0x5A3D24}, {0xE8EEF2, 0xFFFFFF}}, // sky, grass, earth, cloud
		{{0x3A3A46, 0x2E2E38}, {0x8A8A96, 0xB0B0BC}, {0x55555F, 0x45454F}, {0xE0B040, 0x7A5A10}}, // wall, floor, stone, window
	};
	/** Tile types of the maps, one per image of the set: collision bits (0x0F solid), image (1-based), overlay. */
	static final int[][] TILE_TYPES = {{0, 1, 0}, {0x0F, 2, 0}, {0x0F, 3, 0}, {0, 4, 0}};
	/** Maps (file 0x03000300 + m): width, height, background type, then rectangles {x, y, w, h, type} painted in order. */
	static final int[][][] MAPS = {
		{{64, 40, 0}, {0, FLOOR, 64, 1, 1}, {0, FLOOR + 1, 64, 5, 2}, {5, 20, 7, 2, 3}, {24, 16, 9, 2, 3}, {44, 22, 6, 2, 3}},
		{{64, 40, 0}, {0, FLOOR, 64, 1, 1}, {0, FLOOR + 1, 64, 5, 2}, {0, 0, 64, 4, 2}, {8, 24, 2, 4, 3},
			{24, 24, 2, 4, 3}, {40, 24, 2, 4, 3}, {56, 24, 2, 4, 3}},
	};

	/** Piece images (aggregate /7, entry 0x2A6 + i): width, height, colour. Piece 0 is the knight's body. */
	static final int[][] PIECES = {{12, 20, 0x5C7FA8}};
	/** SpriteGlu auto-tiles 766 and up, coloured boxes: colour, width, height. */
	static final int[][] AUTO_TILES = {
		{0xD0D0D8, 2, 10},  // 766 sword, raised
		{0x8B5A2B, 16, 24}, // 767 door frame
		{0xC62828, 4, 4},   // 768 plume
		{0x101010, 10, 18}, // 769 doorway
		{0xD0D0D8, 10, 2},  // 770 sword, striking
	};
	/** Archetype 0 groups: cells {tile, dx, dy} from the sprite's feet; lower cells are drawn on top. */
	static final int[][][] GROUPS = {
		{{0, -6, -20}},              // 0 body (tile 0 = piece 0)
		{{766, 5, -18}},             // 1 sword raised
		{{768, -2, -24}},            // 2 plume
		{{769, -5, -18}, {767, -8, -24}}, // 3 door
		{{770, 6, -12}},             // 4 sword striking
	};
	/** Frames: groups {group, dx, dy}. */
	static final int[][][] FRAMES = {
		{{0, 0, 0}, {1, 0, 0}, {2, 0, 0}},    // 0 stand
		{{0, 0, -1}, {1, 0, -1}, {2, 0, -1}}, // 1 step
		{{0, 0, 0}, {4, 0, 0}, {2, 0, 0}},    // 2 strike
		{{0, 0, -5}, {1, 0, -9}, {2, 0, -5}}, // 3 jump
		{{3, 0, 0}},                          // 4 door
	};
	/** Animations A_*: frames {frame, duration in 10 ms}. */
	static final int[][][] ANIMS = {
		{{0, 50}}, {{0, 15}, {1, 15}}, {{2, 25}}, {{3, 20}, {0, 10}, {3, 20}, {0, 10}}, {{4, 50}},
	};

	/**
	 * This is the output directory, set by main before any write.
	 */
	static File out;

	public static void main(String[] args) throws IOException {
		out = new File(args[0]);
		File tables = new File(args.length > 1 ? args[1] : "src/data");
		out.mkdirs();
		// This is STRINGS plus the level texts 0x1B4-0x1C5, 41 + 18 = 59 ids; each language must
		// have exactly these.
		int[] required = new int[STRINGS.length + 18];
		System.arraycopy(STRINGS, 0, required, 0, STRINGS.length);
		for (int level = 0; level < 18; level++) {
			required[STRINGS.length + level] = 0x1B4 + level;
		}

		// Strings are added in upper case, so font.txt is checked only against upper-case glyphs;
		// the type names are appended as written.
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
			// The file is named by the aggregate in hex, so 0x0C gives "c".
			write(Integer.toHexString(aggregate), aggregate(entries));
		}

		TreeMap<Integer, byte[]> a = new TreeMap<Integer, byte[]>(); // aggregate /a: keysets and INIT_DATA
		for (int i = 0; i < KEYSETS.length; i++) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(b);
			// The count excludes the entry number, so {0x255} gives an empty keyset.
			d.writeShort(KEYSETS[i].length - 1);
			for (int k = 1; k < KEYSETS[i].length; k++) {
				d.writeInt(KEYSETS[i][k]);
			}
			a.put(KEYSETS[i][0], b.toByteArray());
		}
		a.put(INIT_DATA, init.toByteArray());

		for (int i = 0; i < IMAGES.length; i++) {
			int[] im = IMAGES[i];
			int w = im[1], h = im[2], cells = im.length - 3;
			// The cells must split the width evenly, and the title must be at least 57 px wide for
			// the 57-px crop.
			if (w % cells != 0 || (im[0] == 0x0200027C && w < 57)) {
				throw new IllegalStateException("image size " + Integer.toHexString(im[0]));
			}
			int[] argb = new int[w * h];
			for (int p = 0; p < argb.length; p++) {
				// This picks the cell of pixel p. The soft-key strip has 60 / 3 = 20-px cells, so
				// column 45 falls in cell 2, the cancel colour. Alpha is always opaque.
				argb[p] = 0xFF000000 | im[3 + (p % w) / (w / cells)];
			}
			writeFile(im[0], png(w, h, argb));
		}
		for (int i = 0; i < SOUNDS.length; i++) {
			writeFile(SOUNDS[i][0], midi(SOUNDS[i]));
		}
		// This runs after every language is read, since shown must hold all the texts.
		buildFont(new File(tables, "font.txt"), shown.toString());

		// buildLevels adds the maps, tile sets and level keysets to a, so it must run before a is
		// written.
		buildLevels(a);
		write("a", aggregate(a));
		write("27f", script());
		buildSprites();
	}

	/**
	 * AgData (/27f): five counts, then per kind {parent, top state}, per state its first edge, per
	 * edge {event - 127, first action}, per action {operation, first value}, the values.
	 */
	static byte[] script() throws IOException {
		List<int[]> rows = new ArrayList<int[]>();
		for (int state = 0; state < STATES; state++) { // grouped by state, in table order
			for (int i = 0; i < SCRIPT.length; i++) {
				if (SCRIPT[i][0] == state) {
					rows.add(SCRIPT[i]);
				}
			}
			// Each level n gets an edge on event LEVEL + n, appended after the table rows of
			// S_LEVEL. It loads map LEVELS[n][0] and tile set LEVELS[n][1], then the sprites.
			for (int level = 0; state == S_LEVEL && level < LEVELS.length; level++) {
				rows.add(new int[] {S_LEVEL, LEVEL + level, LEVEL_FILES, level, LEVELS[level][0], LEVELS[level][1], 0});
				rows.add(new int[] {S_LEVEL, LEVEL + level, LOAD_SPRITES, 0, 0});
			}
		}
		// Kinds without a KINDS row stay roots (-1) in S_NONE; there are 103 slots because K_MENU
		// is 102.
		int[] parents = new int[KIND_COUNT], tops = new int[KIND_COUNT];
		for (int kind = 0; kind < KIND_COUNT; kind++) {
			parents[kind] = -1;
			tops[kind] = S_NONE;
		}
		for (int i = 0; i < KINDS.length; i++) {
			parents[KINDS[i][0]] = KINDS[i][1];
			tops[KINDS[i][0]] = KINDS[i][2];
		}
		ByteArrayOutputStream edges = new ByteArrayOutputStream(), actions = new ByteArrayOutputStream(),
				values = new ByteArrayOutputStream();
		DataOutputStream e = new DataOutputStream(edges), a = new DataOutputStream(actions), v = new DataOutputStream(values);
		// There is one slot more than there are states; only the first STATES are written.
		int[] firstEdge = new int[STATES + 1];
		List<String> seen = new ArrayList<String>();
		for (int r = 0; r < rows.size(); r++) {
			int[] row = rows.get(r);
			// A new edge starts when the state or event changes. Rows are grouped by state, so a
			// pair that reappears later in its state would make a second edge, which the check
			// below refuses.
			if (r == 0 || row[0] != rows.get(r - 1)[0] || row[1] != rows.get(r - 1)[1]) {
				if (seen.contains(row[0] + ":" + row[1])) {
					throw new IllegalStateException("script: state " + row[0] + " event " + row[1] + " split");
				}
				seen.add(row[0] + ":" + row[1]);
				// Events are stored relative to ENTER: 127 becomes 0, and LEVEL + 18 = 242 becomes
				// 115.
				e.writeShort(row[1] - 127);
				// Each row is one action, so the row index is the edge's first action.
				e.writeShort(r);
			}
			// Every later state starts after the edges seen so far, so a state without rows, such
			// as S_NONE, gets the same first edge as the next state and thus no edges.
			for (int s = row[0] + 1; s <= STATES; s++) {
				firstEdge[s] = seen.size();
			}
			// The value count must match PARAMS; for example, FOCUS takes four values.
			if (row.length - 3 != params(row[2])) {
				throw new IllegalStateException("script: operation " + row[2] + " takes " + params(row[2]) + " values");
			}
			a.writeShort(row[2]);
			// The first value is counted in 16-bit values, not bytes.
			a.writeShort(values.size() / 2);
			for (int i = 3; i < row.length; i++) {
				v.writeShort(row[i]);
			}
		}
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		d.writeShort(KIND_COUNT);
		d.writeShort(STATES);
		d.writeShort(seen.size());
		d.writeShort(rows.size());
		d.writeShort(values.size() / 2);
		for (int kind = 0; kind < KIND_COUNT; kind++) {
			d.writeShort(parents[kind]);
			d.writeShort(tops[kind]);
		}
		for (int s = 0; s < STATES; s++) {
			d.writeShort(firstEdge[s]);
		}
		edges.writeTo(d);
		actions.writeTo(d);
		values.writeTo(d);
		return b.toByteArray();
	}

	static int params(int op) {
		for (int i = 0; i < PARAMS.length; i++) {
			if (PARAMS[i][0] == op) {
				return PARAMS[i][1];
			}
		}
		throw new IllegalStateException("script: operation " + op + " not in PARAMS");
	}

	/**
	 * Maps and their keyset 0x254, tile sets (keysets 0x10C + t), and per level its entity list
	 * (/11f + n: count, then {kind, x, y} in 1/24 tile; the door first, so the knight is drawn over
	 * it) and its preload keyset 0x116 + n (its level text).
	 */
	static void buildLevels(TreeMap<Integer, byte[]> a) throws IOException {
		int[] maps = new int[MAPS.length];
		for (int m = 0; m < MAPS.length; m++) {
			int w = MAPS[m][0][0], h = MAPS[m][0][1];
			byte[] cells = new byte[w * h];
			// The background goes in first and the rectangles overwrite it in table order, so
			// later ones win.
			java.util.Arrays.fill(cells, (byte) MAPS[m][0][2]);
			for (int r = 1; r < MAPS[m].length; r++) {
				int[] box = MAPS[m][r];
				for (int y = box[1]; y < box[1] + box[3]; y++) {
					for (int x = box[0]; x < box[0] + box[2]; x++) {
						cells[y * w + x] = (byte) box[4];
					}
				}
			}
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(b);
			d.writeByte(1);                        // version: above 0
			d.writeByte(0);
			d.writeShort(w);
			d.writeShort(h);
			d.writeShort(TILE_TYPES.length);
			for (int t = 0; t < TILE_TYPES.length; t++) {
				d.writeByte(TILE_TYPES[t][0]);
				d.writeByte(TILE_TYPES[t][1]);
				d.writeByte(TILE_TYPES[t][2]);
			}
			d.write(cells);
			// Map m becomes plain file 0x300 + m, so map 1 is file "301".
			maps[m] = 0x03000300 + m;
			writeFile(maps[m], b.toByteArray());
		}
		// Maps are listed in table order, so a level's map number is its index here.
		a.put(0x254, keyset(maps));
		for (int t = 0; t < TILESETS.length; t++) {
			int[] ids = new int[TILESETS[t].length];
			for (int i = 0; i < ids.length; i++) {
				int[] argb = new int[8 * 8];
				for (int p = 0; p < argb.length; p++) {
					// The top row (p < 8) and left column (p % 8 == 0) take the edge colour: p =
					// 16 is an edge pixel and p = 9 is interior.
					argb[p] = 0xFF000000 | TILESETS[t][i][p < 8 || p % 8 == 0 ? 1 : 0];
				}
				// There are 16 ids per set, so a set holds at most 16 images; set 1 image 2 is
				// 0x02000312, file "312".
				ids[i] = 0x02000310 + 16 * t + i;
				writeFile(ids[i], png(8, 8, argb));
			}
			a.put(0x10C + t, keyset(ids));
		}
		for (int n = 0; n < LEVELS.length; n++) {
			int[] level = LEVELS[n];
			// The map and tile set must exist, and the door column must lie past START + 2 (6 or
			// more) and inside the map width.
			if (level[0] >= MAPS.length || level[1] >= TILESETS.length || level[2] <= START + 2 || level[2] >= MAPS[level[0]][0][0]) {
				throw new IllegalStateException("level " + n);
			}
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(b);
			d.writeShort(2);
			int[][] entities = {{K_DOOR, level[2]}, {K_KNIGHT, START}};
			for (int i = 0; i < entities.length; i++) {
				d.writeShort(entities[i][0]);
				// The x value is the column centre in 1/24 tile, so column 20 gives 492. The y
				// value is 34 * 24 = 816, the top of the floor row.
				d.writeShort(entities[i][1] * 24 + 12);
				d.writeShort(FLOOR * 24);
			}
			// Level 0 goes to file "11f" and level 17 to "130".
			writeFile(0x0300011F + n, b.toByteArray());
			// Bit 0x20000000 with aggregate 0xFF makes this level text 0x1B4 + n of the selected
			// language.
			a.put(0x116 + n, keyset(new int[] {0x21FF01B4 + n}));
		}
	}

	/**
	 * SpriteGlu: the shared tables (/9 entry 0x29C), archetype 0 (entry 0x29D) and the pieces (/7).
	 * Tile i is cell i is piece i for the pieces there are; entry 0 of archetype 0 uses them all.
	 */
	static void buildSprites() throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		d.writeShort(0);                           // two empty palette blobs: pieces keep their colours
		d.writeShort(0);
		d.writeShort(PIECES.length);               // pieces per pack: all in pack 0, /7
		d.writeShort(0);
		// Cells past the pieces point at piece 0, so each of the 296 cells names an existing
		// piece.
		for (int c = 0; c < 296; c++) {            // cell: piece, blob (-1 none)
			d.writeShort(c < PIECES.length ? c : 0);
			d.writeByte(-1);
		}
		// Tiles 0-765 are ordinary; 766 and up are the auto-tiles below.
		for (int t = 0; t < 766; t++) {            // tile: cell, transform, unused flag
			d.writeShort(t < PIECES.length ? t : 0);
			d.writeByte(0);
			d.writeByte(0);
		}
		// There are fourteen auto-tile slots, and those after AUTO_TILES are written as zero
		// boxes.
		for (int i = 0; i < 14; i++) {             // auto-tiles 766-779: colour, width, height, hit kind
			int[] box = i < AUTO_TILES.length ? AUTO_TILES[i] : new int[3];
			d.writeInt(box[0]);
			d.writeShort(box[1]);
			d.writeShort(box[2]);
			d.writeByte(0);
		}
		for (int i = 0; i < 5; i++) {              // no tile substitution rows
			d.writeShort(0);
		}
		TreeMap<Integer, byte[]> glu = new TreeMap<Integer, byte[]>();
		glu.put(0x29C, b.toByteArray());

		b = new ByteArrayOutputStream();
		d = new DataOutputStream(b);
		int[][][][] tables = {GROUPS, FRAMES, ANIMS};
		// These are the upper bounds: group cells name a tile below 766 plus the auto-tile count
		// (771 now), frames name a group, and animations name a frame.
		int[] limits = {766 + AUTO_TILES.length, GROUPS.length, FRAMES.length};
		for (int k = 0; k < 3; k++) {
			d.writeShort(tables[k].length);
			for (int i = 0; i < tables[k].length; i++) {
				int total = 0;
				d.writeByte(tables[k][i].length);
				for (int j = 0; j < tables[k][i].length; j++) {
					int[] part = tables[k][i][j];
					// Tiles below 766 must be existing pieces: with one piece, tile 3 stops the
					// build.
					if (part[0] >= limits[k] || (k == 0 && part[0] >= PIECES.length && part[0] < 766)) {
						throw new IllegalStateException("archetype 0: table " + k + " row " + i);
					}
					for (int x = 0; x < part.length; x++) {
						d.writeShort(part[x]);
					}
					// Animations sum their durations and the other tables count parts; a row that
					// totals zero, being empty or timeless, is refused.
					total += k == 2 ? part[1] : 1;
				}
				if (total <= 0) {
					throw new IllegalStateException("archetype 0: table " + k + " row " + i + " empty");
				}
			}
		}
		d.writeByte(1);                            // one entry: its tile mask, no substitution
		for (int word = 0; word < 24; word++) {
			// Bit i selects tile i, so one piece gives mask 1. Only word 0 is filled, covering
			// pieces 0-30.
			d.writeInt(word == 0 ? (1 << PIECES.length) - 1 : 0);
		}
		d.writeByte(-1);
		glu.put(0x29D, b.toByteArray());
		write("9", aggregate(glu));

		TreeMap<Integer, byte[]> pieces = new TreeMap<Integer, byte[]>();
		for (int i = 0; i < PIECES.length; i++) {
			int[] argb = new int[PIECES[i][0] * PIECES[i][1]];
			java.util.Arrays.fill(argb, 0xFF000000 | PIECES[i][2]);
			pieces.put(0x2A6 + i, png(PIECES[i][0], PIECES[i][1], argb));
		}
		write("7", aggregate(pieces));
	}

	static byte[] keyset(int[] ids) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		d.writeShort(ids.length);
		for (int i = 0; i < ids.length; i++) {
			d.writeInt(ids[i]);
		}
		return b.toByteArray();
	}

	/** Reads "HEX text" lines ('#' starts a comment line, "\n" is a line break). */
	static TreeMap<Integer, String> readStrings(File file) throws IOException {
		TreeMap<Integer, String> map = new TreeMap<Integer, String>();
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		for (String line; (line = in.readLine()) != null;) {
			// '#' only counts at column 0, and blank lines are skipped.
			if (line.trim().length() == 0 || line.startsWith("#")) {
				continue;
			}
			int space = line.indexOf(' ');
			// The id is hex, so "25B Play" gives 0x25B. A line without a space fails in substring
			// and stops the build.
			Integer id = Integer.valueOf(line.substring(0, space), 16);
			// Text after the first space is kept whole, with a literal \n turned into a line
			// break; an id seen twice stops the build.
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
		// All required ids are present and keys are unique, so an equal size means there are no
		// extra strings. This also needs required to be free of duplicates.
		if (strings.size() != required.length) {
			throw new IllegalStateException(name + ": strings the code does not read");
		}
		for (int m = 0; m < MENUS.length; m++) {
			for (int i = 0; i < MENUS[m].length; i++) {
				for (int k = i + 1; k < MENUS[m].length; k++) {
					// Items are compared in upper case, so "Sound" and "SOUND" clash.
					if (text(strings, MENUS[m][i]).equals(text(strings, MENUS[m][k]))) {
						throw new IllegalStateException(name + ": same menu item " + text(strings, MENUS[m][i]));
					}
				}
			}
		}
		for (int i = 0; i < OPTION_LABELS.length; i++) {
			for (int k = 0; k < OPTION_LABELS.length; k++) {
				// The check runs both ways round: any label that starts with another label stops
				// the build.
				if (i != k && text(strings, OPTION_LABELS[k]).startsWith(text(strings, OPTION_LABELS[i]))) {
					throw new IllegalStateException(name + ": option label is a prefix " + text(strings, OPTION_LABELS[i]));
				}
			}
		}
	}

	static String text(TreeMap<Integer, String> strings, int id) {
		// This is only called for ids that checkStrings has already found present.
		return strings.get(id).toUpperCase();
	}

	/**
	 * Bitmap font: sheet PNG (glyphs side by side, white on transparent) and the metrics file
	 * (5 unused bytes, line height, char spacing, 1 unused byte, u16 basic count, u16 special count,
	 * UTF codes, 8-byte basic records, 4-byte special records). Tab and space are the two specials,
	 * so they are the two lowest codes; every glyph sits on the baseline of a CELL_ROWS-row cell.
	 */
	static void buildFont(File file, String shown) throws IOException {
		// The map is sorted by character, so the code string and the records share one ascending
		// order.
		TreeMap<Character, List<String>> glyphs = new TreeMap<Character, List<String>>(); // char -> {drop, rows...}
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		List<String> rows = null;
		for (String line; (line = in.readLine()) != null;) {
			if (line.startsWith("[")) {
				rows = new ArrayList<String>();
				// A header reads "[c] drop". The character is at index 1 and the optional drop
				// follows index 3: "[g] 2" gives 2, and "[A]" gives 0.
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
			// Space is a special record and newline is a line break, so neither needs a glyph.
			if (c != ' ' && c != '\n' && !glyphs.containsKey(c)) {
				throw new IllegalStateException("font.txt has no glyph for '" + c + "'");
			}
		}
		int sheetW = 0, sheetH = 0;
		for (List<String> g : glyphs.values()) {
			// Each glyph is as wide as its first row and is followed by a 1-px gap column; the
			// sheet is as tall as the tallest glyph.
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
		// The basic count excludes the two specials written at the end.
		d.writeShort(glyphs.size());
		d.writeShort(2);
		StringBuffer codes = new StringBuffer();
		for (char c : glyphs.keySet()) {
			codes.append(c);
		}
		// All codes go out as one string, with writeUTF's u16 length prefix.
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
			// This is the top offset in the cell. A 7-row glyph with drop 0 gets 9 - 7 + 0 = 2;
			// with drop 2 it gets 4 and hangs 2 rows below the baseline.
			d.writeByte(CELL_ROWS - h + Integer.parseInt(g.get(0)));
			d.writeByte(w);
			d.writeByte(0);
			x += w + 1;
		}
		// Tab and space have no sheet image, only an advance of SPACE_ADVANCE.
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
		// The size is judged on the 4-byte entry layout: if that fits in 0xFFFF, every offset fits
		// a u16, otherwise each entry takes 6 bytes. Two 100-byte entries give 4 + 8 + 4 + 200 =
		// 216, so the file stays small.
		boolean large = 4 + 4 * n + 4 + size > 0xFFFF;
		// Data starts after the flags, count, table and end word; a small file with two entries
		// starts its data at 16.
		int offset = 4 + n * (large ? 6 : 4) + 4;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		d.writeShort(large ? 0x4000 : 0);
		d.writeShort(n);
		for (Map.Entry<Integer, byte[]> e : entries.entrySet()) {
			// Only the low 15 bits of an entry number are stored.
			d.writeShort(e.getKey() & 0x7FFF);
			if (large) {
				d.writeInt(offset);
			} else {
				d.writeShort(offset);
			}
			offset += e.getValue().length;
		}
		// The end offset equals the file length.
		d.writeInt(offset);
		for (byte[] e : entries.values()) {
			d.write(e);
		}
		return b.toByteArray();
	}

	/** Type-0 MIDI file: one track, piano, each note an eighth at 120 bpm. */
	static byte[] midi(int[] sound) throws IOException {
		ByteArrayOutputStream t = new ByteArrayOutputStream();
		// Delta 0, then a program change on channel 0 to program 0, piano.
		t.write(new byte[] {0, (byte) 0xC0, 0});
		for (int i = 1; i < sound.length; i++) {
			// Note on at velocity 100, then note off 48 ticks later: an eighth at 96 ticks a
			// quarter, which is 250 ms at 120 bpm. Keys must be 0-127, and the delta fits in one
			// byte.
			t.write(new byte[] {0, (byte) 0x90, (byte) sound[i], 100, 48, (byte) 0x80, (byte) sound[i], 64});
		}
		// This is the end-of-track meta event.
		t.write(new byte[] {0, (byte) 0xFF, 0x2F, 0});
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		d.writeBytes("MThd");
		d.writeInt(6);
		// Format 0, one track, 96 ticks per quarter.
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
			// Filter type 0 (none) goes before each row.
			raw.write(0);
			for (int x = 0; x < w; x++) {
				int p = argb[y * w + x];
				// Pixels come in as ARGB and go out as RGBA.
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
		// Bit depth 8, colour type 6 (RGBA), default compression and filter, no interlace.
		i.write(new byte[] {8, 6, 0, 0, 0});
		chunk(d, "IHDR", ihdr.toByteArray());
		chunk(d, "IDAT", z.toByteArray());
		chunk(d, "IEND", new byte[0]);
		return b.toByteArray();
	}

	static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		// The CRC covers the type and data, not the length.
		crc.update(type.getBytes("ISO-8859-1"));
		crc.update(data);
		d.writeInt(data.length);
		d.writeBytes(type);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}

	static void writeFile(int id, byte[] data) throws IOException {
		// A plain file is named by the low 15 bits, so 0x0B000101 gives "101"; two ids sharing
		// those bits would overwrite each other.
		write(Integer.toHexString(id & 0x7FFF), data);
	}

	static void write(String name, byte[] data) throws IOException {
		// This replaces any existing file of that name.
		FileOutputStream f = new FileOutputStream(new File(out, name));
		f.write(data);
		f.close();
	}
}
