import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Custom bitmap font renderer. Supports two modes: system font
 * or custom bitmap font loaded from resources. Handles word wrapping and
 * text measurement.
 */
public final class BitmapFont {
    private static Font systemFont;
    private static int textColor;
    private static TileImage glyphSheet;
    private static int lineHeight;
    private static int baselineOffset;
    private static int charSpacing;

    private static int glyphCount;
    private static int[] glyphCodes;
    private static int[] glyphIndexMap;
    private static short[] glyphSrcX;
    private static short[] glyphSrcY;
    private static byte[] glyphWidths;
    private static byte[] glyphHeights;
    private static byte[] glyphOffsetX;
    private static byte[] glyphOffsetY;
    private static byte[] glyphAdvances;
    private static byte[] specialOffsets;
    private static byte[] specialAdvances;

    public static void setFont(Font font, int color, int baseline) {
        systemFont = font;
        textColor = color;
        baselineOffset = baseline;
        lineHeight = font.getHeight();
        font.getBaselinePosition();
    }

    public static void load(int bitmapDataId, int glyphDataId) {
        try {
            systemFont = null;
            glyphSheet = new TileImage(ResourceLoader.loadData(bitmapDataId));

            DataInputStream stream;
            (stream = new DataInputStream(ResourceManager.getResourceStream(glyphDataId))).readUnsignedByte();
            stream.readUnsignedByte();
            stream.readUnsignedByte();
            stream.readUnsignedByte();
            stream.readUnsignedByte();
            lineHeight = stream.readUnsignedByte();
            charSpacing = stream.readByte();
            stream.readByte();
            int basicCount = stream.readUnsignedShort();
            int specialCount = stream.readUnsignedShort();
            glyphCount = basicCount + specialCount;
            glyphCodes = new int[glyphCount];
            glyphIndexMap = new int[glyphCount];
            glyphSrcX = new short[basicCount];
            glyphSrcY = new short[basicCount];
            glyphWidths = new byte[basicCount];
            glyphHeights = new byte[basicCount];
            glyphOffsetX = new byte[basicCount];
            glyphOffsetY = new byte[basicCount];
            glyphAdvances = new byte[basicCount];
            char[] specialCodes = new char[specialCount];
            specialOffsets = new byte[specialCount];
            specialAdvances = new byte[specialCount];
            char[] basicCodes = stream.readUTF().toCharArray();

            int i = 0;
            while (i < basicCount) {
                glyphSrcX[i] = stream.readShort();
                glyphSrcY[i] = stream.readShort();
                glyphWidths[i] = stream.readByte();
                glyphHeights[i] = stream.readByte();
                glyphOffsetX[i] = stream.readByte();
                glyphOffsetY[i] = stream.readByte();
                glyphAdvances[i] = stream.readByte();
                stream.readByte(); // unused
                i++;
            }

            i = 0;
            while (i < specialCount) {
                specialCodes[i] = stream.readChar();
                specialOffsets[i] = stream.readByte();
                specialAdvances[i] = stream.readByte();
                i++;
            }

            // Build a sorted merge of basic and special glyphs
            int basicIdx = 0;
            int specialIdx = 0;
            i = 0;
            while (i < glyphCount) {
                if (specialIdx == specialCount || (basicIdx < basicCount && basicCodes[basicIdx] < specialCodes[specialIdx])) {
                    glyphIndexMap[i] = basicIdx + 1;
                    glyphCodes[i++] = basicCodes[basicIdx++];
                } else {
                    glyphIndexMap[i] = -specialIdx - 1;
                    glyphCodes[i++] = specialCodes[specialIdx++];
                }
            }

            ResourceManager.closeStream();
            return;
        } catch (IOException ioe) {
            ResourceManager.closeStream();
            return;
        }
    }

    private static int getGlyphIndex(char c) {
        int index = findGlyphIndex(c);
        return index >= 0 ? glyphIndexMap[index] : 0;
    }

    private static int findGlyphIndex(char c) {
        int i = 0;
        while (i < glyphCount) {
            if (c == '\t') {
                return 0;
            }
            if (c == ' ') {
                return 1;
            }
            if (c == glyphCodes[i]) {
                return i;
            }
            i++;
        }
        return -1;
    }

    public static int getLineHeight() {
        return lineHeight;
    }

    public static int stringWidth(String s) {
        return measureString(s, 0, s.length());
    }

    private static int measureString(String s, int start, int count) {
        if (systemFont != null) {
            return systemFont.substringWidth(s, start, count);
        }
        int width = 0;
        if (s != null) {
            int limit = start + count;
            int i = start;
            while (i < limit) {
                width += charWidth(s.charAt(i));
                i++;
            }
        }
        return width;
    }

    private static int charWidth(char c) {
        if (systemFont != null) {
            return systemFont.charWidth(c);
        }
        if (c == '\u0001') {
            return 0;
        }
        if (c == '\u0002') {
            return 1;
        }
        int width = 0;
        int index = getGlyphIndex(c);
        if (index > 0) {
            width = glyphAdvances[index - 1] + charSpacing;
        } else if (index < 0) {
            width = specialAdvances[-1 - index];
        }
        return width;
    }

    private static int measureChars(char[] chars, int start, int count) {
        int width = 0;
        int limit = start + count;
        int i = start;
        while (i < limit) {
            width += charWidth(chars[i]);
            i++;
        }
        return width;
    }

    public static int measureCharArray(char[] chars) {
        return measureChars(chars, 0, chars.length);
    }

    public static void drawString(Graphics g, String s, int x, int y, int anchor) {
        drawClippedChars(g, s.toCharArray(), 0, s.length(), x, y, g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), anchor);
    }

    public static void drawCharArray(Graphics g, char[] chars, int x, int y, int anchor) {
        drawClippedChars(g, chars, 0, chars.length, x, y, g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), anchor);
    }

    public static void drawClippedChars(Graphics g, char[] chars, int start, int count,
                                         int x, int y, int clipX, int clipY,
                                         int clipW, int clipH, int anchor) {
        try {
            y += baselineOffset;
            if (systemFont != null) {
                g.setFont(systemFont);
                g.setColor(textColor);
                g.drawChars(chars, start, count, x, y, anchor);
                return;
            }

            if ((anchor & 1) != 0) {
                x -= measureChars(chars, start, count) / 2;
            }
            if ((anchor & 8) != 0) {
                x -= measureChars(chars, start, count);
            }
            if ((anchor & 32) != 0) {
                y -= lineHeight;
            }

            int endIdx = start + count;
            for (int i = start; i < endIdx; i++) {
                char c = chars[i];
                if (c == 1) {
                    continue;
                }
                if (c == 2) {
                    x++;
                    continue;
                }
                int index = getGlyphIndex(chars[i]);
                if (index > 0) {
                    index--;
                    byte gw = glyphWidths[index];
                    byte gh = glyphHeights[index];
                    byte ox = glyphOffsetX[index];
                    byte oy = glyphOffsetY[index];
                    byte adv = glyphAdvances[index];
                    int gx = x + ox;
                    int gy = y + oy;
                    int cx = Math.max(gx, clipX);
                    int cy = Math.max(gy, clipY);
                    int cw = clipW < 0 ? gx + gw : Math.min(gx + gw, clipX + clipW);
                    int ch = (clipH < 0 ? gy + gh : Math.min(gy + gh, clipY + clipH)) - cy;
                    cw -= cx;
                    if (cw > 0 && ch > 0) {
                        g.setClip(cx, cy, cw, ch);
                        glyphSheet.draw(g, x + ox - glyphSrcX[index], y + oy - glyphSrcY[index]);
                    }
                    x += adv + charSpacing;
                } else if (index < 0) {
                    x += specialAdvances[-1 - index];
                }
            }

            g.setClip(clipX, clipY, clipW, clipH);
            return;
        } catch (NullPointerException npe) {
            return;
        }
    }

    /**
     * Word-wraps text into lines that fit within maxWidth.
     * Returns {chars, lineStarts, lineLengths, lineWidths}.
     */
    public static char[][] wrapText(String text, int maxWidth) {
        int lineWidth = 0;
        int lineStart = 0;
        int wordStart = 0;
        int length = text.length();
        StringBuffer starts = new StringBuffer(200);
        StringBuffer lengths = new StringBuffer(200);
        StringBuffer widths = new StringBuffer(200);
        char[] chars = text.toCharArray();

        int i = 0;
        while (i < length) {
            char c = chars[i];
            switch (c) {
                case '\n':
                    starts.append((char) lineStart);
                    lengths.append((char) (i - lineStart));
                    widths.append((char) lineWidth);
                    lineWidth = 0;
                    i++;
                    wordStart = i;
                    lineStart = i;
                    continue;
                case '\u000b':
                case '\f':
                    if (lineWidth == 0) {
                        i++;
                        continue;
                    }
                    // fall through
                case ' ':
                    wordStart = i;
                    break;
                default:
                    break;
            }

            int prevWidth = lineWidth;
            lineWidth += charWidth(c);
            if (lineWidth >= maxWidth) {
                starts.append((char) lineStart);
                widths.append((char) prevWidth);
                if (lineStart == wordStart) {
                    // Single long word: break mid-word
                    lengths.append((char) (i - lineStart));
                    wordStart = i;
                    lineWidth = charWidth(c);
                } else {
                    // Normal word wrap at last space
                    lengths.append((char) (wordStart - lineStart));
                    if (chars[wordStart] == ' ') {
                        wordStart++;
                    }
                    // Recompute width for the remainder starting at wordStart through current char
                    lineWidth = measureChars(chars, wordStart, i + 1 - wordStart);
                }
                lineStart = wordStart;
            }
            i++;
        }

        if (length - lineStart > 0) {
            starts.append((char) lineStart);
            lengths.append((char) (length - lineStart));
            widths.append((char) measureChars(chars, lineStart, length - lineStart));
        }

        char[][] result = new char[4][];
        result[0] = chars;
        result[1] = starts.toString().toCharArray();
        result[2] = lengths.toString().toCharArray();
        result[3] = widths.toString().toCharArray();
        return result;
    }
}
