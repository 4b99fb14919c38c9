/*
 * Each test launches a fresh DataGame, picks menu items by their text and waits for
 * CommandTable.state to reach the expected value before the next step. The @After hook then ends
 * that game's loop. Game state is read by reflection through the game's class loader, and keys go
 * in through DataGame. The restart test hands the earlier launch's record store to the next
 * launch, so saved settings and progress carry over. The upsell tests catch MicroEmulator's shown
 * messages to find the URL of the platform request.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;

/**
 * The jobs of "Game data 2/2" on the script and level data the data builder writes, with
 * Game_KNIGHT inside MicroEmulator (DataGame): menus, play, pause, saved progress, demo, upsell.
 */
public class DataPlayTest {
	private static final int LEFT_SOFT = DataGame.LEFT_SOFT, RIGHT_SOFT = DataGame.RIGHT_SOFT;
	/**
	 * Assigned by start; the restart test replaces it mid-test after stopping the first launch.
	 */
	private DataGame game;

	@After
	public void stop() throws Exception {
		game.stop();
	}

	@Test
	public void mainMenuOptionsHelpAboutExit() throws Exception {
		start("", null);
		assertArrayEquals(new String[] {"NEW GAME", "OPTIONS", "HELP", "ABOUT", "EXIT"}, game.items());
		// Options is state 27; the main menu it returns to is 22.
		choose("OPTIONS", 27);
		assertArrayEquals(new String[] {"SOUND OFF", "VIBRATION ON"}, game.items());
		game.choose("SOUND OFF");
		// The toggles relabel their own item in place, so the test polls the text rather than a
		// state.
		awaitItem(0, "SOUND ON");
		game.choose("VIBRATION ON");
		awaitItem(1, "VIBRATION OFF");
		back(22);
		choose("HELP", 28);
		assertEquals("MOVE WITH LEFT AND RIGHT OR", game.items()[0]);
		back(22);
		choose("ABOUT", 29);
		assertEquals("VERSION 1.0.0", game.items()[1]);
		back(22);
		// EXIT asks a question in state 16: NO returns to 22, and YES goes to 39 and closes the
		// app.
		choose("EXIT", 16);
		choose("NO", 22);
		choose("EXIT", 16);
		choose("YES", 39);
		// The app has closed once MicroEmulator's current MIDlet is no longer this game's.
		for (long end = DataGame.deadline(); MIDletBridge.getCurrentMIDlet() == game.midlet;) {
			DataGame.check(end, "the app to close");
		}
	}

	@Test
	public void playLevel0ThenLevel1() throws Exception {
		start("", null);
		choose("NEW GAME", 101);
		game.awaitPlay();
		assertEquals(0, game.getInt("LevelManager", "currentLevel"));
		int x = game.focusInt("posX");
		DataGame.press(DataGame.RIGHT);
		// Both must hold: the knight has moved right of its start and its renderer plays animation
		// 1.
		for (long end = DataGame.deadline(); game.focusInt("posX") <= x || animation() != 1;) {
			DataGame.check(end, "the knight to walk");  // moves and plays the walk animation
		}
		game.walkToDoor();
		// Progress is recorded as the number of the level reached, 1 after finishing level 0.
		assertEquals("progress recorded", 1, game.getInt("LevelProgress", "currentLevel"));
		assertEquals(1, game.getInt("LevelManager", "currentLevel"));
		game.awaitPlay();
		DataGame.press(DataGame.RIGHT);
		// A viewX above 0 shows the camera has scrolled after the knight.
		for (long end = DataGame.deadline(); game.getInt("Camera", "viewX") <= 0;) {
			DataGame.check(end, "the camera to follow the knight");
		}
		DataGame.release(DataGame.RIGHT);
	}

	@Test
	public void restartOffersContinueAndPlaysPickedLevel() throws Exception {
		start("", null);
		choose("OPTIONS", 27);                            // saved on the way back, before the level
		game.choose("VIBRATION ON");
		awaitItem(1, "VIBRATION OFF");
		back(22);
		choose("NEW GAME", 101);
		game.awaitPlay();
		game.walkToDoor();                                // only completing a level saves the progress
		quitToMenu();
		choose("EXIT", 16);
		choose("YES", 39);
		// The old loop must end before the relaunch; game.store is read before start replaces
		// game.
		game.stop();
		start("", game.store);                            // sound is asked again: toMainMenu answers it
		// The vibration toggle made before the level was saved and reloaded as off.
		assertEquals(Boolean.FALSE, game.get("SoundPlayer", "vibrateEnabled"));
		assertEquals("CONTINUE", game.items()[0]);
		choose("CONTINUE", 40);
		// The level picker, state 40, opens on PlayerLevel 1, the highest level reached.
		assertEquals(1, game.getInt("CommandTable", "PlayerLevel"));
		// Key and expected level in pairs, starting at 1: RIGHT wraps to 0, RIGHT gives 1, LEFT
		// gives 0, LEFT wraps to 1.
		int[] pages = {DataGame.RIGHT, 0, DataGame.RIGHT, 1, DataGame.LEFT, 0, DataGame.LEFT, 1};
		for (int i = 0; i < pages.length; i += 2) {
			DataGame.key(pages[i]);
			game.await("CommandTable", "PlayerLevel", pages[i + 1]);
		}
		DataGame.key(LEFT_SOFT);
		game.awaitPlay();
		assertEquals(1, game.getInt("LevelManager", "currentLevel"));
	}

	@Test
	public void pauseMenuResumeRestartHostPauseQuit() throws Exception {
		start("", null);
		choose("NEW GAME", 101);
		game.awaitPlay();
		int x = game.focusInt("posX");
		pause();
		assertArrayEquals(new String[] {"RESUME", "RESTART LEVEL", "HELP", "OPTIONS", "QUIT TO MENU"}, game.items());
		choose("RESUME", 101);
		DataGame.press(DataGame.RIGHT);
		// The test waits for the knight to get 2048 position units past its start, so movement
		// works again after resume.
		for (long end = DataGame.deadline(); game.focusInt("posX") < x + 2048;) {
			DataGame.check(end, "the knight to walk after resume");
		}
		DataGame.release(DataGame.RIGHT);
		pause();
		choose("RESTART LEVEL", 41);
		assertEquals("RESTART LEVEL?", game.get("CommandTable", "strCurrCmd"));
		choose("YES", 101);
		// The focus is null while the level reloads, so the test checks it before reading posX.
		for (long end = DataGame.deadline(); game.focus() == null || game.focusInt("posX") != x;) {
			DataGame.check(end, "the knight back at the start");
		}
		MIDletBridge.getMIDletAccess().pauseApp();        // the host pauses the app in play
		assertEquals(Boolean.TRUE, game.get("GameControl", "paused"));
		MIDletBridge.getMIDletAccess().startApp();
		game.awaitState(32);                              // and the knight answers 414 with the pause menu
		quitToMenu();
	}

	@Test
	public void cheatsResetRowClearsProgress() throws Exception {
		// With this property the options menu also offers RESET PROGRESS.
		start("Glu-Cheats-Enable: true\n", null);
		choose("NEW GAME", 101);
		game.awaitPlay();
		game.walkToDoor();
		quitToMenu();
		assertEquals("CONTINUE", game.items()[0]);
		choose("OPTIONS", 27);
		choose("RESET PROGRESS", 17);
		assertEquals("RESET ALL PROGRESS?", game.get("CommandTable", "strCurrCmd"));
		game.choose("YES");
		// Both conditions are needed, because the menu can reach state 22 while its first item
		// still reads CONTINUE.
		for (long end = DataGame.deadline(); game.state() != 22 || !"NEW GAME".equals(game.items()[0]);) {
			DataGame.check(end, "the main menu without progress");
		}
		assertEquals(0, game.getInt("LevelProgress", "currentLevel"));
	}

	@Test
	public void demoStopsProgressAndLevelsAtTheLimit() throws Exception {
		start("Glu-Demo-Enabled: true\nGlu-Demo-URL: http://localhost/knight\nGlu-Demo-Game-Limit: 2\n", null);
		choose("NEW GAME", 101);
		// Plays levels 0, 1 and 2, leaving each through its door.
		for (int level = 0; level <= 2; level++) {
			game.awaitPlay();
			assertEquals(level, game.getInt("LevelManager", "currentLevel"));
			game.walkToDoor();
		}
		game.awaitState(22);                              // level 3 does not load: back to the main menu
		// No node is found for kind 1 once the limit stops the next level loading.
		assertEquals(-1, ((Integer) game.call("NodeTable", "findSlotFor", 1)).intValue());
		assertEquals("progress stops below the limit", 1, game.getInt("LevelProgress", "currentLevel"));
		choose("CONTINUE", 40);
		DataGame.key(DataGame.RIGHT);                     // the level page wraps after level 1
		// Starting from 1, a single RIGHT lands on 0, because only levels 0 and 1 are open.
		game.await("CommandTable", "PlayerLevel", 0);
	}

	@Test
	public void upsellOpensTheUrlAndCloses() throws Exception {
		// The listener is registered before launch so that it sees the request the app makes on
		// exit.
		StringBuffer requests = requests();
		start("Glu-Upsell-Enabled: true\nGlu-Upsell-URL: http://localhost/more\n", null);
		game.choose("MORE GAMES");
		for (long end = DataGame.deadline(); MIDletBridge.getCurrentMIDlet() == game.midlet;) {
			DataGame.check(end, "the app to close");
		}
		// The buffer holds every shown message in a row, so only its end is checked for the URL.
		assertTrue(requests.toString(), requests.toString().endsWith("http://localhost/more"));
	}

	@Test
	public void moreGamesQuestionOpensTheUpsellUrl() throws Exception {
		StringBuffer requests = requests();
		start("Glu-Upsell-Enabled: true\nGlu-Upsell-URL: http://localhost/more\n", null);
		// The key handlers change state under the same lock, so the direct setState cannot
		// interleave with them.
		synchronized (game.midlet) {                      // the state a script's menu command asks for
			game.call("CommandTable", "setState", 47);
		}
		assertArrayEquals(new String[] {"YES", "NO"}, game.items());
		game.choose("YES");
		for (long end = DataGame.deadline(); MIDletBridge.getCurrentMIDlet() == game.midlet;) {
			DataGame.check(end, "the app to close");
		}
		assertTrue(requests.toString(), requests.toString().endsWith("http://localhost/more"));
	}

	/** Collects the texts MicroEmulator shows, among them the URL of each platform request. */
	private static StringBuffer requests() {
		final StringBuffer requests = new StringBuffer();
		org.microemu.app.ui.Message.addListener(new org.microemu.app.ui.MessageListener() {
			public void showMessage(int level, String title, String text, Throwable throwable) {
				requests.append(text);
			}
		});
		return requests;
	}

	/** Launches the game and goes to its main menu. */
	private void start(String properties, RecordStoreManager store) throws Exception {
		game = new DataGame(properties, store);
		game.toMainMenu();
	}

	/**
	 * Chooses the item, then blocks until the state the choice leads to.
	 */
	private void choose(String item, int state) throws Exception {
		game.choose(item);
		game.awaitState(state);
	}

	private void back(int state) throws Exception {
		DataGame.key(RIGHT_SOFT);
		game.awaitState(state);
	}

	/**
	 * The right soft key in play opens the pause menu, state 32.
	 */
	private void pause() throws Exception {
		DataGame.key(RIGHT_SOFT);
		game.awaitState(32);
	}

	private void quitToMenu() throws Exception {
		// The test may already be in the pause menu; otherwise it waits for a loaded level before
		// pausing.
		if (game.state() != 32) {
			game.awaitPlay();
			pause();
		}
		// QUIT TO MENU asks first in state 18; YES returns to the main menu, state 22.
		choose("QUIT TO MENU", 18);
		choose("YES", 22);
	}

	private void awaitItem(int index, String text) throws Exception {
		for (long end = DataGame.deadline(); !text.equals(game.items()[index]);) {
			DataGame.check(end, text);
		}
	}

	/** The animation the knight's renderer (key 67) plays. */
	private int animation() throws Exception {
		Object knight = game.focus();
		// The unit under key 67 leads to a sprite slot, and that slot's field is the animation now
		// playing.
		int unit = ((Integer) knight.getClass().getMethod("lookupValue", int.class).invoke(knight, 67)).intValue();
		int slot = ((Integer) game.call("SpriteOp", "getSpriteId", unit)).intValue();
		return ((Integer) game.call("SpriteSlots", "getSlotField", slot)).intValue();
	}
}
