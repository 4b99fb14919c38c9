/*
 * Draws word-wrapped text panels with BitmapFont. One wrapped text is cached at a time, keyed only
 * by text key, so a new width or height with the same key reuses the old wrapping. showsLastLine
 * and drawText each rewrap through cacheText only when the key changes. drawText draws an optional
 * background, then the visible lines from lineOffset clipped to the panel, and finally resets the
 * clip to the full screen.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Text panels: draw lines, wrap text, display panel.
 */
public final class TextPanel {

    /**
     * -1 means nothing cached. cachedChars holds the wrapText result (chars, line starts, lengths,
     * widths), and cachedLineCount holds how many lines fit.
     */
    private static int cachedKey = -1;
    private static char[][] cachedChars;
    private static int cachedLineCount = 0;

    /**
     * Packs 3 bytes into 24-bit color.
     */
    public static int packRgb(int r, int g, int b) {
        // Example: (100, 100, 150) gives 0x646496.
        return (r & 255) << 16 | (g & 255) << 8 | (b & 255);
    }

    /**
     * Fills a rectangle with the given color.
     */
    public static void fillPanel(Graphics graphics, int x, int y, int width, int height, int color) {
        graphics.setColor(color);
        graphics.fillRect(x, y, width, height);
    }

    /**
     * Draws a line with the given color.
     */
    public static void drawPanelLine(Graphics graphics, int x, int y, int x2, int y2, int color) {
        graphics.setColor(color);
        graphics.drawLine(x, y, x2, y2);
    }

    /**
     * Returns true if the lines from lineOffset on fit in the visible line count.
     */
    public static final boolean showsLastLine(int textKey, int lineOffset, int width, int height) {
        if (cachedKey != textKey) {
            cacheText(textKey, width, height);
        }
        // Example: 10 wrapped lines, 4 visible and offset 6 gives 4 + 6 >= 10, so true.
        if (cachedLineCount + lineOffset >= cachedChars[1].length) {
            return true;
        }
        return false;
    }

    /**
     * Draws a text panel with an optional background.
     */
    public static void drawText(Graphics graphics, int baseX, int baseY, int width, int height, int textKey, int lineOffset, int anchorBits, int style, int alpha, int fillColor) {
        int pad;
        // While LevelManager is busy, only text key 160 is drawn.
        if ((LevelManager.busy) && (textKey != 160)) {
            return;
        }
        int x = baseX - (width >> 1);
        int y = 0;
        if (style == 2) {
            // The addition binds before the shift, so the block is centred vertically on baseY.
            // Otherwise the panel's bottom sits at baseY.
            y = baseY - (height + BitmapFont.getLineHeight() >> 1);
        } else {
            y = baseY - height;
        }
        if (cachedKey != textKey) {
            cacheText(textKey, width, height);
        }
        if (alpha > 0) {
            int screenWidth = Camera.getScreenWidth();
            // The margin is 3% of the screen: 7 pixels on a 240-pixel width.
            pad = 3 * screenWidth / 100;
            int screenHeight = Camera.getScreenHeight();
            int pad2 = 3 * screenHeight / 100;
            int bgHeight = cachedLineCount * BitmapFont.getLineHeight();
            if (bgHeight > height) {
                bgHeight = height;
            }
            bgHeight += (BitmapFont.getLineHeight() >> 1);
            // Style 32 moves the background down so it hugs the panel bottom.
            if ((style == 32) && (height > bgHeight)) {
                y += height - bgHeight;
            }
            graphics.setColor(fillColor);
            graphics.fillRect(x - pad, y - pad2, width + (pad * 2), bgHeight + pad2);
        }
        int anchor = anchorBits | style;
        int drawY = y;
        int lastLine = Math.min(lineOffset + cachedLineCount, cachedChars[1].length);
        for (int line = lineOffset; line < lastLine; line++) {
            char[] textChars = cachedChars[0];
            char[] starts = cachedChars[1];
            char[] lengths = cachedChars[2];
            // Each line is centred on the panel and clipped to it. drawClippedChars restores the
            // clip passed in, so resetClip below is what clears it.
            BitmapFont.drawClippedChars(graphics, textChars, starts[line], lengths[line], x + (width >> 1), drawY, x, y, width, height, anchor);
            drawY += BitmapFont.getLineHeight();
            y += BitmapFont.getLineHeight();
        }
        ScreenFill.resetClip(graphics);
    }

    /**
     * Returns height of text panel lines.
     */
    public static final int getTextLineHeight() {
        return BitmapFont.getLineHeight();
    }

    /**
     * Measures text dimensions, word wraps.
     */
    private static final void cacheText(int textKey, int width, int height) {
        String text;
        cachedKey = textKey;
        if (textKey == 169) {
            text = CommandTable.maintext;
        } else {
            // Strings other than key 169 come from the resource table at a fixed base plus the
            // key.
            text = ResourceManager.getString(570360104 + textKey);
        }
        cachedChars = BitmapFont.wrapText(text, width);
        // Example: height 50 and line height 12 give 4 visible lines. At least 1 line is always
        // kept.
        cachedLineCount = Math.min(cachedChars[1].length, height / BitmapFont.getLineHeight());
        if (cachedLineCount == 0) {
            cachedLineCount += 1;
        }
    }

}
