import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Key input as the canvas hands it to SoftKeys: the flags that CommandTable.update reads after
 * the game loop's snapshot (confirm 0x1000000 or 0x400000, back 0x200000, directions).
 */
public class ShellKeysTest {

	/**
	 * Two flags mean confirm: FIRE for '5' and the fire game action, CONFIRM for the soft keys and
	 * commands.
	 */
	static final int CONFIRM = 0x400000, BACK = 0x200000, FIRE = 0x1000000, UP = 0x100;

	@Before
	public void setUp() throws Exception {
		ShellTasksTest.midlet();
		SoftKeys.softLeftKey = -6;
		SoftKeys.softRightKey = -7;
		// A code no test presses, so nothing maps to back until a test sets backKey itself.
		SoftKeys.backKey = -999999;
		SoftKeys.softKeysSwapped = false;
		SoftKeys.heldKeys = SoftKeys.keysDown = SoftKeys.pressedKeys = 0;
	}

	/**
	 * Clears heldKeys first so the result holds only this key's flags, then copies it to
	 * pressedKeys, which isFlagSet reads.
	 */
	static int press(int keyCode) {
		SoftKeys.heldKeys = 0;
		GameControl.canvas.keyPressed(keyCode);
		SoftKeys.pressedKeys = SoftKeys.heldKeys;	// the game loop's snapshot
		return SoftKeys.heldKeys;
	}

	@Test
	public void digitsAndGameActionsSetTheirFlags() {
		// '5' sets FIRE together with other bits, so the whole mask is compared.
		assertEquals(0x1008010, press('5'));
		assertTrue(SoftKeys.isFlagSet(FIRE));
		int up = GameControl.canvas.getKeyCode(Canvas.UP);
		assertEquals(UP, press(up));
		// a release clears the keys held down, not the frame's presses
		GameControl.canvas.keyReleased(up);
		// keyReleased clears keysDown only; heldKeys keeps UP until the next snapshot.
		assertEquals(0, SoftKeys.keysDown);
		assertEquals(UP, SoftKeys.heldKeys);
	}

	@Test
	public void softKeysConfirmAndGoBack() {
		assertEquals(CONFIRM, press(6));	// the soft key's other sign also counts
		SoftKeys.backKey = -11;
		assertEquals(BACK, press(-11));
	}

	@Test
	public void reversedSoftKeysSwapKeysAndCommands() throws Exception {
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		// Image type 2 is TYPE_INT_ARGB; the test needs only a decodable 3x1 strip.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(3, 1, 2), "png", png);
		ResourceManager.mCache.put(new Integer(33555037), png.toByteArray());	// the soft key strip
		SoftKeys.initSoftKeys(true);
		// initSoftKeys also sets musicEnabled, false for true and true for false.
		assertFalse(GameSettings.musicEnabled);
		// Reversed, the left soft key (-6) goes back and the right (-7) confirms.
		assertEquals(BACK, press(-6));
		assertEquals(CONFIRM, press(-7));
		SoftKeys.heldKeys = 0;
		// Under reversed keys, a command of priority 2 confirms.
		GameControl.canvas.commandAction(new Command("", Command.SCREEN, 2), GameControl.canvas);
		assertEquals(CONFIRM, SoftKeys.heldKeys);
		SoftKeys.initSoftKeys(false);
		assertTrue(GameSettings.musicEnabled);
		assertEquals(CONFIRM, press(-6));
	}
}
