import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * The jobs of "Game data 1/2" on the resource files the data builder writes (src/data, run by
 * Maven into the classes directory): Game_KNIGHT runs inside MicroEmulator's headless device in
 * this JVM, loaded by MicroEmulator's MIDlet class loader (the only way its resources are found),
 * with its app properties from a JAD. The game's state is read through that class loader and keys
 * go in through MicroEmulator's DisplayAccess.
 */
public class DataStartupTest {
	private static final int LEFT_SOFT = -6, KEY_8 = 56;
	private ClassLoader game;

	@Test
	public void startupRunsThroughQuestionTitleLoadingAndSplashScreens() throws Exception {
		launch("");
		StringBuffer trace = new StringBuffer();
		await("CommandTable", "state", 6, trace);
		assertEquals("ENABLE SOUND?", get("CommandTable", "strCurrCmd"));
		key(LEFT_SOFT);                          // the focus starts on NO
		long deadline = System.currentTimeMillis() + 30000;
		while (((Integer) get("CommandTable", "state")).intValue() < 21 && System.currentTimeMillis() < deadline) {
			note(trace);
			Thread.sleep(5);
		}
		note(trace);
		// question, title animation, loading bar, fade, splash screens, then the state after them
		assertTrue("states" + trace, trace.toString().matches(".* 6 9 10 11 12 13 14 (21|\\d{3})"));
		assertEquals(Boolean.FALSE, get("SoundPlayer", "soundEnabled"));
		assertEquals(Integer.valueOf(100), get("CommandTable", "percent_LoadData"));
		assertEquals("KNIGHT\nVERSION 1.0.0\n\nTHANK YOU FOR PLAYING!", get("CommandTable", "maintext"));
	}

	@Test
	public void multiLocaleShowsLanguageMenuAndUsesChosenStrings() throws Exception {
		launch("Glu-Locale: multi\n");
		await("CommandTable", "state", 4, null);
		assertArrayEquals(new String[] {"ENGLISH", "DEUTSCH"}, (String[]) get("TextMenu", "items"));
		key(KEY_8);
		await("TextMenu", "selectedIndex", 1, null);
		key(LEFT_SOFT);
		await("CommandTable", "state", 6, null);
		assertEquals("TON EINSCHALTEN?", get("CommandTable", "strCurrCmd"));
		assertArrayEquals(new String[] {"JA", "NEIN"}, (String[]) get("TextMenu", "items"));
	}

	@Test
	public void demoHeaderShowsOnTheMarkedSplash() throws Exception {
		launch("Glu-Demo-Enabled: true\nGlu-Demo-URL: http://localhost/knight\n");
		await("CommandTable", "state", 6, null);
		key(LEFT_SOFT);
		await("CommandTable", "selectedFrame", 2, null);   // the logo is the second splash
		await("CommandTable", "frameIndex", 2, null);      // and is on screen now
		int w = ((Integer) get("GameControl", "bufferWidth")).intValue();
		int h = ((Integer) get("GameControl", "bufferHeight")).intValue();
		Image screen = Image.createImage(w, h);
		Method paint = game.loadClass("CommandTable").getMethod("paint", new Class[] {Graphics.class});
		paint.invoke(null, new Object[] {screen.getGraphics()});
		int[] rgb = new int[w * h];
		screen.getRGB(rgb, 0, w, 0, 0, w, h);
		int light = 0;                             // the header is the only light thing on that black screen
		for (int i = 0; i < rgb.length; i++) {
			if ((rgb[i] & 0xC0C0C0) == 0xC0C0C0) {
				light++;
			}
		}
		assertTrue("light pixels " + light, light > 20);
		Method getString = game.loadClass("ResourceManager").getMethod("getString", new Class[] {int.class});
		assertEquals("DEMO VERSION", getString.invoke(null, new Object[] {Integer.valueOf(570360454)}));
	}

	/** Ends the game loop of the launched MIDlet, so that the next test's game runs alone. */
	@After
	public void stop() throws Exception {
		if (game != null) {
			Field f = game.loadClass("GameControl").getDeclaredField("gameThread");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	/** Starts Game_KNIGHT from the classes directory (classes + generated resources) with these app properties. */
	private void launch(String properties) throws Exception {
		File jad = File.createTempFile("knight", ".jad");
		jad.deleteOnExit();
		FileWriter out = new FileWriter(jad);
		out.write("MIDlet-1: Knight, , Game_KNIGHT\nMIDlet-Name: Knight\nMIDlet-Vendor: Knight\nMIDlet-Version: 1.0.0\n"
				+ "MicroEdition-Profile: MIDP-2.0\nMicroEdition-Configuration: CLDC-1.1\n" + properties);
		out.close();
		String classes = new File(getClass().getClassLoader().getResource("Game_KNIGHT.class").toURI()).getParent();
		assertTrue("the data builder's files are missing", new File(classes, "a").isFile());
		org.microemu.app.Headless.main(new String[] {"--appclasspath", classes, "Game_KNIGHT", "--propertiesjad", jad.getPath()});
		game = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
	}

	private Object get(String cls, String name) throws Exception {
		Field f = game.loadClass(cls).getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	/** Waits (at most 30 s) until the static int field holds the value, noting the states passed on the way. */
	private void await(String cls, String name, int value, StringBuffer trace) throws Exception {
		long deadline = System.currentTimeMillis() + 30000;
		while (((Integer) get(cls, name)).intValue() != value) {
			assertFalse(cls + "." + name + " never became " + value + ", is " + get(cls, name), System.currentTimeMillis() > deadline);
			if (trace != null) {
				note(trace);
			}
			Thread.sleep(5);
		}
	}

	private void note(StringBuffer trace) throws Exception {
		String state = " " + get("CommandTable", "state");
		if (!trace.toString().endsWith(state)) {
			trace.append(state);
		}
	}

	private static void key(int code) {
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		display.keyPressed(code);
		display.keyReleased(code);
	}
}
