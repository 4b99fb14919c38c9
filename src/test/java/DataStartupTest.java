import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

/**
 * The jobs of "Game data 1/2" on the resource files the data builder writes (src/data, run by
 * Maven into the classes directory), with Game_KNIGHT inside MicroEmulator (DataGame).
 */
public class DataStartupTest {
	private static final int LEFT_SOFT = DataGame.LEFT_SOFT, KEY_8 = DataGame.KEY_8;
	private DataGame game;

	@Test
	public void startupRunsThroughQuestionTitleLoadingAndSplashScreens() throws Exception {
		launch("");
		StringBuffer trace = new StringBuffer();
		// The trace records each state seen, in order, without consecutive repeats.
		await("CommandTable", "state", 6, trace);
		assertEquals("ENABLE SOUND?", get("CommandTable", "strCurrCmd"));
		key(LEFT_SOFT);                          // the focus starts on NO
		// 30 s, longer than a single wait's deadline, for the whole run of screens.
		long deadline = System.currentTimeMillis() + 30000;
		while (((Integer) get("CommandTable", "state")).intValue() < 21 && System.currentTimeMillis() < deadline) {
			note(trace);
			Thread.sleep(5);
		}
		note(trace);
		// question, title animation, loading bar, fade, splash screens, then play starts
		assertTrue("states" + trace, trace.toString().matches(".* 6 9 10 11 12 13 14 (21|100|22)"));
		game.awaitState(22);                     // the script's root asks for the main menu
		// Answering NO to the question leaves sound off.
		assertEquals(Boolean.FALSE, get("SoundPlayer", "soundEnabled"));
		assertEquals(Integer.valueOf(100), get("CommandTable", "percent_LoadData"));
	}

	@Test
	public void multiLocaleShowsLanguageMenuAndUsesChosenStrings() throws Exception {
		launch("Glu-Locale: multi\n");
		game.await("CommandTable", "state", 4);
		assertArrayEquals(new String[] {"ENGLISH", "DEUTSCH"}, (String[]) get("TextMenu", "items"));
		// KEY_8 moves the focus from ENGLISH to DEUTSCH.
		key(KEY_8);
		game.await("TextMenu", "selectedIndex", 1);
		key(LEFT_SOFT);
		game.await("CommandTable", "state", 6);
		assertEquals("TON EINSCHALTEN?", get("CommandTable", "strCurrCmd"));
		assertArrayEquals(new String[] {"JA", "NEIN"}, (String[]) get("TextMenu", "items"));
	}

	@Test
	public void demoHeaderShowsOnTheMarkedSplash() throws Exception {
		launch("Glu-Demo-Enabled: true\nGlu-Demo-URL: http://localhost/knight\n");
		game.await("CommandTable", "state", 6);
		key(LEFT_SOFT);
		game.await("CommandTable", "selectedFrame", 2);   // the logo is the second splash
		game.await("CommandTable", "frameIndex", 2);      // and is on screen now
		int w = ((Integer) get("GameControl", "bufferWidth")).intValue();
		int h = ((Integer) get("GameControl", "bufferHeight")).intValue();
		Image screen = Image.createImage(w, h);
		Method paint = game.game.loadClass("CommandTable").getMethod("paint", new Class[] {Graphics.class});
		// paint draws the current screen into an offscreen image of the buffer's size, so its
		// pixels can be read without the emulator's display.
		paint.invoke(null, new Object[] {screen.getGraphics()});
		int[] rgb = new int[w * h];
		screen.getRGB(rgb, 0, w, 0, 0, w, h);
		int light = 0;                             // the header is the only light thing on that black screen
		for (int i = 0; i < rgb.length; i++) {
			// A pixel counts as light when its R, G and B each have both top bits set, that is,
			// 192 or more.
			if ((rgb[i] & 0xC0C0C0) == 0xC0C0C0) {
				light++;
			}
		}
		// More than 20 light pixels shows that the header was drawn.
		assertTrue("light pixels " + light, light > 20);
		Method getString = game.game.loadClass("ResourceManager").getMethod("getString", new Class[] {int.class});
		assertEquals("DEMO VERSION", getString.invoke(null, new Object[] {Integer.valueOf(570360454)}));
	}

	@After
	public void stop() throws Exception {
		if (game != null) {
			game.stop();
		}
	}

	private void launch(String properties) throws Exception {
		game = new DataGame(properties, null);
	}

	private Object get(String cls, String name) throws Exception {
		return game.get(cls, name);
	}

	/** Waits until the static int field holds the value, noting the states passed on the way. */
	private void await(String cls, String name, int value, StringBuffer trace) throws Exception {
		for (long end = DataGame.deadline(); ((Integer) get(cls, name)).intValue() != value;) {
			DataGame.check(end, cls + "." + name + " = " + value);
			note(trace);
		}
	}

	private void note(StringBuffer trace) throws Exception {
		String state = " " + get("CommandTable", "state");
		// Only changes are appended, so the trace matches the pattern without runs of the same
		// state.
		if (!trace.toString().endsWith(state)) {
			trace.append(state);
		}
	}

	private static void key(int code) {
		DataGame.key(code);
	}
}
