import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;

/**
 * Test helper of the Data tests: Game_KNIGHT inside MicroEmulator's headless device in this JVM,
 * loaded by MicroEmulator's MIDlet class loader from the classes directory (the classes and the
 * files the data builder wrote there: the only way its resources are found), with its app
 * properties from a temporary JAD. The game's state is read through that class loader; keys go in
 * through MicroEmulator's DisplayAccess. The record store is in memory; a later launch given the
 * same store is a restart of the app.
 */
final class DataGame {
	/**
	 * Key codes as MicroEmulator's display takes them: the negative codes are the soft keys and
	 * arrows, and 53 and 56 are the characters 5 and 8.
	 */
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, DOWN = -2, LEFT = -3, RIGHT = -4, KEY_5 = 53, KEY_8 = 56;
	final ClassLoader game;
	final Object midlet;
	final RecordStoreManager store;

	DataGame(String properties, RecordStoreManager store) throws Exception {
		File jad = File.createTempFile("knight", ".jad");
		jad.deleteOnExit();
		FileWriter out = new FileWriter(jad);
		// Every JAD line ends in \n, so each property string passed in must end in one too, as the
		// tests' strings do.
		out.write("MIDlet-1: Knight, , Game_KNIGHT\nMIDlet-Name: Knight\nMIDlet-Vendor: Knight\nMIDlet-Version: 1.0.0\n"
				+ "MicroEdition-Profile: MIDP-2.0\nMicroEdition-Configuration: CLDC-1.1\n" + properties);
		out.close();
		// The class is looked up through the test class loader only to find the classes directory
		// for --appclasspath.
		String classes = new File(DataGame.class.getClassLoader().getResource("Game_KNIGHT.class").toURI()).getParent();
		// Fails early with a clear message when the builder's output is absent.
		assertTrue("the data builder's files are missing", new File(classes, "27f").isFile());
		// Headless.main, with the record store of an earlier launch put in before the MIDlet starts
		Common common = Emu.init(new String[] {"--rms", "memory", "--appclasspath", classes, "Game_KNIGHT",
				"--propertiesjad", jad.getPath()});
		// The given store replaces the in-memory one before initMIDlet, so the game reads the
		// earlier launch's records as on a restart.
		if (store != null) {
			common.setRecordStoreManager(store);
		}
		// Kept so that a test can hand it to the next launch.
		this.store = common.getRecordStoreManager();
		common.initMIDlet(true);
		midlet = MIDletBridge.getCurrentMIDlet();
		// Reflection goes through the MIDlet's own loader. The same classes loaded through the
		// test class path would be separate copies with their own statics.
		game = midlet.getClass().getClassLoader();
	}

	Object get(String cls, String name) throws Exception {
		Field f = game.loadClass(cls).getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	int getInt(String cls, String name) throws Exception {
		return ((Integer) get(cls, name)).intValue();
	}

	/** A static method of the game with int arguments. */
	Object call(String cls, String name, int... args) throws Exception {
		Class[] types = new Class[args.length];
		Object[] values = new Object[args.length];
		for (int i = 0; i < args.length; i++) {
			types[i] = int.class;
			values[i] = Integer.valueOf(args[i]);
		}
		// getMethod finds only public methods, and every argument is matched as int, not Integer.
		Method m = game.loadClass(cls).getMethod(name, types);
		return m.invoke(null, values);
	}

	int state() throws Exception {
		return getInt("CommandTable", "state");
	}

	String[] items() throws Exception {
		return (String[]) get("TextMenu", "items");
	}

	/** The deadline of one wait: each is well under a test's time. */
	static long deadline() {
		return System.currentTimeMillis() + 20000;
	}

	static void check(long deadline, String what) throws Exception {
		assertFalse("timed out waiting for " + what, System.currentTimeMillis() > deadline);
		Thread.sleep(5);
	}

	/** Waits until the static int field holds the value. */
	void await(String cls, String name, int value) throws Exception {
		// Each poll sleeps 5 ms and fails once the 20 s deadline has passed.
		for (long end = deadline(); getInt(cls, name) != value;) {
			check(end, cls + "." + name + " = " + value + ", is " + getInt(cls, name));
		}
	}

	void awaitState(int value) throws Exception {
		await("CommandTable", "state", value);
	}

	/** Answers the sound question with NO and skips the title and splash screens up to the main menu. */
	void toMainMenu() throws Exception {
		awaitState(6);
		// LEFT_SOFT confirms the focused answer, NO. States 9 to 14 are the screens that KEY_5
		// skips.
		key(LEFT_SOFT);
		// Polls every 100 ms, so a screen gets at most one KEY_5 per poll.
		for (long end = deadline(); state() != 22; Thread.sleep(100)) {
			check(end, "the main menu, state " + state());
			if (state() >= 9 && state() <= 14) {
				key(KEY_5);
			}
		}
	}

	/** Moves the menu's focus down to the item and confirms it. */
	void choose(String item) throws Exception {
		int index = java.util.Arrays.asList(items()).indexOf(item);
		assertTrue(item + " not in " + java.util.Arrays.asList(items()), index >= 0);
		// After each DOWN the loop waits until the focus has moved, so no press is sent before the
		// previous one is taken.
		for (long end = deadline(); getInt("TextMenu", "selectedIndex") != index;) {
			int before = getInt("TextMenu", "selectedIndex");
			key(DOWN);
			while (getInt("TextMenu", "selectedIndex") == before) {
				check(end, item);
			}
		}
		key(LEFT_SOFT);
	}

	/** The sprite that has the keys and the camera (the knight once a level is loaded), or null. */
	Object focus() throws Exception {
		int id = getInt("Camera", "focusSpriteId");
		// A focusSpriteId of -1 means no sprite has the focus, as between levels.
		return id == -1 ? null : ((Object[]) get("Sprite", "slots"))[id];
	}

	int focusInt(String name) throws Exception {
		// getDeclaredField finds only fields declared on the sprite's own class, not inherited
		// ones.
		Field f = focus().getClass().getDeclaredField(name);
		return ((Number) f.get(focus())).intValue();
	}

	/** Waits until a level is loaded and its knight has the focus. */
	void awaitPlay() throws Exception {
		for (long end = deadline(); state() < 100 || focus() == null;) {
			check(end, "play, state " + state());
		}
	}

	/** Holds RIGHT until the next level (LevelManager.currentLevel) loads, its knight not yet there, or a menu opens. */
	void walkToDoor() throws Exception {
		int level = getInt("LevelManager", "currentLevel");
		press(RIGHT);
		// Ends once the level number has changed and the old knight has lost the focus, or once
		// the state drops below 100, which means a menu is open.
		for (long end = deadline(); (getInt("LevelManager", "currentLevel") == level || focus() != null) && state() >= 100;) {
			check(end, "the door of level " + level);
		}
		release(RIGHT);
	}

	static void key(int code) {
		press(code);
		release(code);
	}

	static void press(int code) {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
	}

	static void release(int code) {
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		display.keyReleased(code);
	}

	/** Ends the game loop, so that the next test's game runs alone. */
	void stop() throws Exception {
		Field f = game.loadClass("GameControl").getDeclaredField("gameThread");
		f.setAccessible(true);
		// Clearing gameThread ends the loop; otherwise the next test's game would share the
		// emulator with one still running.
		f.set(null, null);
	}
}
