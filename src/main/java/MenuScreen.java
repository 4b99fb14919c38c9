/*
 * Runs a scrolling text screen chosen by mode. setMode(1) reads the demo limits from the
 * application properties. Modes 3 and 4 wrap a header and a body to the buffer width less 30 and
 * reset scrolling. updateScroll turns soft-key flags into CommandTable states and scroll steps.
 * paintMenu draws an optional top sprite, the header, a window of body lines with arrows, and two
 * footer labels, reading the line arrays that modes 3 and 4 build.
 */
import javax.microedition.lcdui.Graphics;

public final class MenuScreen {
	/**
	 * 1 loads demo settings and 3 or 4 show text pages; other values draw no header or body text.
	 */
	public static int mode;

	private static String[] headerLines;
	private static String[] bodyLines;
	private static int visibleLines;

	/**
	 * First body line shown; updateScroll keeps it between 0 and bodyLines.length - visibleLines.
	 */
	private static int scrollOffset;

	public static void setMode(int newMode) {
		mode = newMode;
		if(mode == 1) {
			boolean demoEnabled;
			if(demoEnabled = StringUtil.parseBoolean(GameControl.midlet.getPropertyOrDefault("Glu-Demo-Enabled", null))) {
				GameControl.localeSetting = GameControl.midlet.getPropertyOrDefault("Glu-Demo-URL", null);
				// The demo counts as enabled only when the URL property is set to a non-empty
				// value; isDemoEnabled returns this flag.
				GameControl.demoUrlValid = GameControl.localeSetting != null && !GameControl.localeSetting.equals("");
				// A non-numeric limit property makes parseInt throw NumberFormatException out of
				// setMode.
				GameControl.demoPlayLimit = Integer.parseInt(GameControl.midlet.getPropertyOrDefault("Glu-Demo-Play-Limit", "0"));
				GameControl.demoTimeLimit = Integer.parseInt(GameControl.midlet.getPropertyOrDefault("Glu-Demo-Time-Limit", "0"));
				GameControl.stage = Integer.parseInt(GameControl.midlet.getPropertyOrDefault("Glu-Demo-Game-Limit", "3"));
				// A game limit past the last stageTable index falls back to 3; e.g. a limit of 9
				// with 5 entries becomes 3.
				if(GameControl.stage > GameControl.stageTable.length - 1) {
					GameControl.stage = 3;
				}

				GameControl.demoGamesLeft = GameControl.stage;
			}
			return;
		}
		if(mode == 3) {
			headerLines = TextMenu.wrapText(ResourceManager.getString(570360454), GameControl.bufferWidth - 30);
			// %S in the body text becomes the number of demo games left.
			bodyLines = TextMenu.wrapText(StringUtil.replaceAll(ResourceManager.getString(570360417), "%S", GameControl.demoGamesLeft + ""), GameControl.bufferWidth - 30);

			System.out.println("baf");
			System.out.println("" + Integer.parseInt(GameControl.midlet.getPropertyOrDefault("Glu-Demo-Game-Limit", "3")));

			visibleLines = TextMenu.computeVisibleCount(ResourceManager.getString(570360454), bodyLines, false);
			scrollOffset = 0;
			return;
		}
		if(mode == 4) {
			headerLines = TextMenu.wrapText(ResourceManager.getString(570360458), GameControl.bufferWidth - 30);
			bodyLines = TextMenu.wrapText(ResourceManager.getString(570360424), GameControl.bufferWidth - 30);
			visibleLines = TextMenu.computeVisibleCount(ResourceManager.getString(570360458), bodyLines, false);
			scrollOffset = 0;
		}
	}

	public static boolean isDemoEnabled() {
		return GameControl.demoUrlValid;
	}

	public static void updateScroll() {
		boolean back = SoftKeys.isFlagSet(2097152);
		boolean confirm = SoftKeys.isFlagSet(16777216) || SoftKeys.isFlagSet(4194304);
		boolean up = SoftKeys.isFlagSet(256);
		boolean down = SoftKeys.isFlagSet(128);

		// Confirm and back are both checked, so pressing them together sets two commands.
		if(confirm) {
			if(mode == 3) {
				boolean levelChanged;
				// Mode 3 confirm picks a command depending on whether progress changed.
				if(levelChanged = LevelProgress.isLevelChanged()) {
					CommandTable.setState(40);
				} else {
					CommandTable.setState(30);
				}
			} else
			if(mode == 4) {
				CommandTable.setState(35);
			}
		}
		if(back) {
			if(mode == 3) {
				CommandTable.setState(39);
			} else
			if(mode == 4) {
				CommandTable.runAction(2);
			}
		}
		// Up is checked first and returns, so one call moves at most one line; e.g. 12 body lines
		// with 8 visible allow offsets 0 to 4.
		if(up && scrollOffset > 0) {
			scrollOffset--;
			return;
		}
		if(down && scrollOffset < bodyLines.length - visibleLines) {
			scrollOffset++;
		}
	}

	public static void paintMenu(Graphics graphics) {
		ScreenFill.resetClip(graphics);
		ScreenFill.fillScreen(graphics, 0);
		int y = 0;
		if(CommandTable.selectedSprite != null) {
			CommandTable.selectedSprite.drawAt(graphics, GameControl.bufferWidth >> 1, 5, 0x11);
			// With a top sprite, text starts below it after two line heights; otherwise header and
			// body are centred vertically as one block.
			y = 5 + (CommandTable.selectedSprite.getHeight() + (BitmapFont.getLineHeight() << 1));
		} else {
			y = (GameControl.bufferHeight >> 1) - (BitmapFont.getLineHeight() * (headerLines.length + bodyLines.length) >> 1);
		}
		int centerX = GameControl.bufferWidth >> 1;
		if(mode != 1) {
			if(mode == 3 || mode == 4) {
				for(int i = 0; i < headerLines.length; i++) {
					BitmapFont.drawString(graphics, headerLines[i], centerX, y, 0x11);
					y += BitmapFont.getLineHeight();
				}
				y += (BitmapFont.getLineHeight() << 1);
				// Up arrow only when scrolled; startAssistCounter % 2 makes it bob by one pixel.
				if(CommandTable.iconSprite != null && bodyLines.length > 1 && scrollOffset > 0) {
					CommandTable.iconSprite.drawFrame(graphics, GameControl.bufferWidth >> 1, y - CommandTable.iconSprite.getHeight() - 2 - CommandTable.startAssistCounter % 2, 0x11, 3);
				}
				for(int i = scrollOffset; i < scrollOffset + visibleLines; i++) {
					BitmapFont.drawString(graphics, bodyLines[i], centerX, y, 0x11);
					y += BitmapFont.getLineHeight();
				}
				// The down arrow shows only while lines remain below the window.
				if(CommandTable.iconSprite != null && bodyLines.length > 1 && scrollOffset < bodyLines.length - visibleLines) {
					CommandTable.iconSprite.drawAt(graphics, GameControl.bufferWidth >> 1, y + 2 + CommandTable.startAssistCounter % 2, 0x11);
				}
			}
		}
		paintFooter(graphics);
	}

	private static void paintFooter(Graphics graphics) {
		String leftText = null;
		String rightText = null;
		if(mode != 1) {
			if(mode == 3) {
				leftText = ResourceManager.getString(570360466);
				rightText = ResourceManager.getString(570360456);
			} else
			if(mode == 4) {
				leftText = ResourceManager.getString(570360457);
				rightText = ResourceManager.getString(570360475);
			}
		}
		if(leftText != null) {
			// Both labels sit one line height above the bottom; the right label is right-aligned 5
			// pixels from the edge by subtracting its measured width.
			BitmapFont.drawString(graphics, leftText, 5, GameControl.bufferHeight - BitmapFont.getLineHeight(), 0x14);
		}
		if(rightText != null) {
			BitmapFont.drawString(graphics, rightText, GameControl.bufferWidth - BitmapFont.stringWidth(rightText) - 5, GameControl.bufferHeight - BitmapFont.getLineHeight(), 0x14);
		}
	}
}
