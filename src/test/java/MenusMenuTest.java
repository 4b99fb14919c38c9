import java.util.Arrays;

import javax.microedition.lcdui.Font;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * CommandTable's menus pick the next screen by the text of the chosen item, not its position,
 * and the options rows by their label prefix.
 */
public class MenusMenuTest {

	/**
	 * Key bits, written to SoftKeys.pressedKeys for a single frame.
	 */
	static final int CONFIRM = 16777216, BACK = 2097152;

	static void string(int id, String text) {
		ResourceManager.mCache.put(new Integer(id), text);
	}

	/** Chooses the item with this text and runs one frame. */
	static void choose(String text) {
		// The item is looked up by its text, so the test does not depend on the menu order.
		TextMenu.selectedIndex = Arrays.asList(TextMenu.items).indexOf(text);
		press(CONFIRM);
	}

	static void press(int key) {
		SoftKeys.pressedKeys = key;
		CommandTable.update(0);
		// Cleared after the frame, so the next update does not see the press again.
		SoftKeys.pressedKeys = 0;
	}

	@Test
	public void menuItemsDispatchByText() throws Exception {
		Emu.start();
		// Screen size, font, canvas and soft-key labels are all set before the first setState.
		GameControl.bufferWidth = 240;
		GameControl.bufferHeight = 320;
		BitmapFont.setFont(Font.getDefaultFont(), 0xFFFFFF, 0);
		GameControl.canvas = new GameCanvas();
		SoftKeys.okLabel = SoftKeys.leftLabelChars = SoftKeys.rightLabelChars = "OK".toCharArray();
		// Menu texts go into the resource cache under their ids, so no strings file is needed.
		string(570360411, "NEW GAME");
		string(570360472, "LEVELS");
		string(570360414, "MORE GAMES");
		string(570360425, "OPTIONS");
		string(570360412, "HELP");
		string(570360443, "ABOUT");
		string(570360420, "EXIT");
		string(570360418, "HELP TEXT");
		string(570360432, "SOUND");
		string(570360474, "VIBRATION");
		string(570360446, "ON");
		string(570360459, "OFF");
		string(570360469, "RESUME");
		string(570360438, "RESTART");
		string(570360430, "QUIT");

		CommandTable.setState(22);
		choose("HELP");
		assertEquals(28, CommandTable.state);
		press(BACK);
		assertEquals(22, CommandTable.state);

		// the upsell item moves the others down; the choice still goes by text
		GameControl.upsellEnabled = true;
		CommandTable.setState(22);
		// With upsell on, MORE GAMES is item 1, which pushes OPTIONS and the items after it down
		// one place.
		assertEquals("MORE GAMES", TextMenu.items[1]);
		choose("OPTIONS");
		assertEquals(27, CommandTable.state);
		SoundPlayer.soundEnabled = true;
		// While sound is enabled the row reads "SOUND ON". Choosing it turns sound off and
		// relabels the row.
		choose("SOUND ON");
		assertFalse(SoundPlayer.soundEnabled);
		assertEquals("SOUND OFF", TextMenu.items[0]);
		// Reset, so later tests see the menu without the upsell item.
		GameControl.upsellEnabled = false;

		// the pause menu matches the same texts in its own order
		CommandTable.setState(32);
		choose("HELP");
		assertEquals(28, CommandTable.state);
		press(BACK);
		assertEquals(32, CommandTable.state);
	}
}
