/*
 * Draws and drives a single on-screen message box held entirely in static fields: open resets it
 * to a full-buffer box of a given mode, handleInput moves the selection, scroll position or timer
 * on each frame, and paint draws it with Graphics. The mode selects the behaviour: 1 is a wrapping
 * selection list, 2 and 5 scroll rows freely, 3 is a progress bar, and 4 shows an image until a
 * timer or key moves it to mode 6. Nothing is drawn or handled until visible is set, and up to two
 * text lines sit above the box.
 */
import javax.microedition.lcdui.Graphics;

public final class MessageBox {

	private static TileImage screen;
	private static String[] labels;
	/**
	 * Timer length for mode 4, passed to timer 0 when it first starts.
	 */
	public static int selectStep;
	public static int mode;
	public static int percent;
	public static char[] firstLine;
	public static char[] secondLine;
	public static int x;
	public static int y;
	public static int width;
	public static int height;
	public static boolean visible;
	public static int selected;
	/**
	 * Per-row text for paintItems: index 0 holds all characters, 1 holds each row's start offset
	 * and 2 holds each row's length.
	 */
	private static char[][] glyphData;
	private static int visibleRows;
	private static int totalRows;
	private static int topRow;
	public static boolean useFrame = true;

	public static void open(int type) {
		mode = type;
		visible = false;
		x = 0;
		y = 0;
		width = GameControl.bufferWidth;
		height = GameControl.bufferHeight;
		screen = null;
		labels = null;
		glyphData = null;
		setLines(null, null);
	}

	private static void setLines(String str1, String str2) {
		firstLine = null;
		secondLine = null;
		if (str1 != null) {
			firstLine = str1.toCharArray();
		}
		if (str2 != null) {
			secondLine = str2.toCharArray();
		}
	}

	private static void scrollTo(int n) {
		if (mode == 1) {
			// The selection wraps around: with 5 labels, moving up from 0 gives (-1+5)%5 = 4, and
			// with 3 visible rows topRow becomes 4-3+1 = 2.
			selected = (n + labels.length) % labels.length;
			if (selected < topRow) {
				topRow = selected;
			} else if (selected >= topRow + visibleRows) {
				topRow = selected - visibleRows + 1;
			}
		}
	}

	public static void handleInput(int elapsed) {
		if (!visible) {
			return;
		}
		boolean up = SoftKeys.isFlagSet(256);
		boolean down = SoftKeys.isFlagSet(128);
		switch (mode) {
		case 4:
			if (!Timers.isActive(0)) {
				Timers.start(0, selectStep);
			} else if (Timers.tick(0, elapsed) || SoftKeys.isFlagSet(0x1000000)) {
				mode = 6;
			}
			break;

		case 1: // scrolling list
			if (up) {
				scrollTo(selected - 1);
			} else if (down) {
				scrollTo(selected + 1);
			}
			break;

		case 2:
		case 5:
			if (up) {
				topRow = Math.max(0, topRow - 1);
			} else if (down) {
				topRow = Math.min(topRow + 1, totalRows - 1);
			}
			break;
		}
	}

	public static void paint(Graphics g) {
		if (!visible) {
			return;
		}
		if (!useFrame) {
			RandomUtil.sleep(85L);
			return;
		}
		int x = MessageBox.x;
		int y = MessageBox.y;
		int width = MessageBox.width;
		int height = MessageBox.height;

		int firstLineY;
		// Both line positions start at the box top; each present line shifts the lines above it up
		// by one line height plus 2.
		int secondLineY = firstLineY = y;
		int lineStep = BitmapFont.getLineHeight() + 2;
		int maxWidth = width;

		// With a line height of 10 and y = 100, the second line sits at 88 and the first at 76.
		if (secondLine != null) {
			secondLineY -= lineStep;
			maxWidth = Math.max(maxWidth, BitmapFont.measureCharArray(secondLine));
		}
		if (firstLine != null) {
			firstLineY = secondLineY - lineStep;
			maxWidth = Math.max(maxWidth, BitmapFont.measureCharArray(firstLine));
		}

		// Clip to the box plus the text lines above it, widened to the widest line
		int d2 = maxWidth - width;
		g.setClip((x - (d2 / 2)), firstLineY, width + d2, height + (y - firstLineY));

		if (mode != 3 && mode != 4) {
			ScreenFill.fillScreen(g, 0);
		}
		paintLines(g, firstLineY, secondLineY);

		switch (mode) {
		case 3: // progress bar
			g.setColor(0xf2b700);
			g.drawRect(x, y, width - 1, height - 1);
			// The fill scales the inner width by percent, so a width of 104 at 50 percent gives 50
			// pixels.
			g.fillRect(x + 2, y + 2, (width - 4) * percent / 100, height - 4);
			useFrame = true;
			return;
		case 4:
			ScreenFill.resetClip(g);
			ScreenFill.fillScreen(g, 0xffffff);
			screen.draw(g, x, y);
			return;

		case 2:
		case 5:
			break;

		case 1: // scrolling list
			paintCursor(g, x, y);
			break;

		// Other modes, including 0 and 6, draw only the text lines.
		default:
			return;
		}

		paintItems(g, x, y, width, height);
	}

	private static void paintLines(Graphics g, int line1y, int line2y) {
		if (firstLine != null) {
			// Anchor 17 is Graphics.HCENTER|TOP, which centres each line on the buffer.
			BitmapFont.drawCharArray(g, firstLine, GameControl.bufferWidth / 2, line1y, 17);
		}
		if (secondLine != null) {
			BitmapFont.drawCharArray(g, secondLine, GameControl.bufferWidth / 2, line2y, 17);
		}
	}

	private static void paintCursor(Graphics g, int x, int y) {
		g.setColor(0xf2b700);
		// Matches the 2-pixel shift that paintItems makes when no scrollbar is drawn.
		if (totalRows <= 1) {
			x += 2;
		}
		g.fillRect(x + 2, y + 2 + (selected - topRow) * BitmapFont.getLineHeight(), itemWidth(),
				BitmapFont.getLineHeight());

	}

	private static void paintItems(Graphics g, int x, int y, int width, int height) {
		if (glyphData == null) {
			return;
		}
		g.setColor(0);
		g.setClip(0, 0, GameControl.bufferWidth, GameControl.bufferHeight);
		g.fillRect(0, 0, GameControl.bufferWidth, GameControl.bufferHeight); // clear screen area around frame
		g.setColor(0xf2b700);
		g.drawRect(x, y, width - 1, height - 1);
		g.setColor(0xffffff);

		if (totalRows > 1) {
			int base = 0;
			int scrollHeight = itemAreaHeight();
			// The thumb is at least 10 pixels high; with an area of 100, 11 rows and topRow 5, it
			// is 10 high at offset 90*5/10 = 45.
			int barHeight = Math.max(10, scrollHeight / totalRows);
			int barY = (scrollHeight - barHeight) * 100 * topRow / (totalRows - 1) / 100;
			g.fillRect((x + (width - 2 - 4)) + 1, y + 2 + barY, 3, barHeight);
		} else {
			x += 2;
		}

		int ch1idx = 0;
		int ch2idx = 2;
		int idxidx = 1;
		int ty = y + 2;
		// Rows topRow through topRow+visibleRows-1 must all exist in glyphData.
		for (int idx = topRow; idx < topRow + visibleRows; idx++, ty += BitmapFont.getLineHeight()) {
			int anchor = 20;
			int spec = 0;
			int tx = x + 2;
			char[] chars = glyphData[ch1idx];
			char[] lengths = glyphData[ch2idx];
			char[] starts = glyphData[idxidx];
			// A leading 12 right-aligns the row with anchor TOP|RIGHT and a leading 11 centres it;
			// spec skips that marker character.
			switch (chars[starts[idx]]) {
			default:
				break;

			case 12: // '\f'
				anchor = 24;
				tx += itemWidth();
				spec = 1;
				break;

			case 11: // '\013'
				anchor = 17;
				tx = x + (width / 2) - (2 * (width % 2));
				spec = 1;
				break;
			}
			BitmapFont.drawClippedChars(g, chars, starts[idx] + spec, lengths[idx] - spec, tx, ty, x, y, width, height, anchor);
		}

	}

	private static int itemWidth() {
		return width - 4 - 4;
	}

	private static int itemAreaHeight() {
		int height2 = height - 4;
		if (firstLine != null) {
			height2 -= BitmapFont.getLineHeight() + 2;
		}
		if (secondLine != null) {
			height2 -= BitmapFont.getLineHeight() + 2;
		}
		return height2;
	}

}
