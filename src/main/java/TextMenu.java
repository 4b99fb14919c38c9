/*
 * Runs one global on-screen text list. showItems and its variants store the rows, build a "- title
 * -" header and compute how many rows fit. tick moves the selection and scroll window from key
 * flags, paintMenu draws the window, and selectCurrent returns the chosen row and deactivates the
 * list. CommandTable.state picks the behaviour: 28 and 29 clamp at the ends, 40 steps PlayerLevel
 * and rebuilds wrapped text, and other states wrap around. paintMenu and computeVisibleCount share
 * the same layout rules.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Shows and manages a list of text strings (also called as "menu").
 */

public final class TextMenu {

    /**
     * While false, tick only advances its counter and paintMenu draws nothing.
     */
    public static boolean active = false;
    public static int selectedIndex;
    public static String[] items;

    public static char[] titleChars;
    /**
     * Runs 0..30, one step per tick call; paintMenu blanks one item while it is above 23.
     */
    private static int tick = 0;
    private static String currentItem;
    /**
     * Rows shown at once, from computeVisibleCount and never above items.length.
     */
    private static int visibleCount;
    /**
     * Index of the first visible row; computeVisibleCount resets it to 0 on every show call.
     */
    private static int scrollOffset;

    // sets menu items & header text and activates itself
    public static void showItems(String[] itemList, String title) {
        active = true;

        items = itemList;

        selectedIndex = 0;

        // A null or empty title leaves titleChars null, so paintMenu draws no header.
        if (title != null && !title.equals("")) {
            title = "- " + title + " -";
            titleChars = title.toCharArray();
        } else {
            titleChars = null;
        }

        // withCursor mirrors paintMenu: in the default state, rows with a progressSprite cursor
        // use a 1.5-line pitch.
        visibleCount = computeVisibleCount(title, items, CommandTable.progressSprite != null);
    }

    // sets menu items, header text and active listed position and activates itself
    public static void showItemsWithFocus(String[] itemList, String title, boolean focusCenter) {

        showItems(itemList, title);

        if (focusCenter) {
            // setSelectedIndex wraps with modulo, so a one-item list stays at 0; the scroll offset
            // is not moved.
            setSelectedIndex(1);
        }
    }

    // returns currently listed menu item
    public static String selectCurrent() {
        String currentItem;

        // Deactivating stops tick input and painting until another show call.
        active = false;
        currentItem = items[selectedIndex];

        return currentItem;
    }

    // sets listed position
    public static void setSelectedIndex(int index) {
        // Adding the length first wraps -1 to the last index: with 5 items, -1 gives 4 and 5 gives
        // 0. Values below -length stay negative, and an empty list throws ArithmeticException.
        selectedIndex = (index + items.length) % items.length;
    }

    public static void tick() {
        // The counter advances even while the list is inactive.
        tick++;
        if (tick > 30) {
            tick = 0;
        }

        if (!active) {
            return;
        }

        boolean up = SoftKeys.isFlagSet(256);
        boolean down = SoftKeys.isFlagSet(128);
        boolean left = SoftKeys.isFlagSet(64);
        boolean right = SoftKeys.isFlagSet(32);

        switch (CommandTable.state) {
            case 28:
            case 29:
                // States 28 and 29 clamp at both ends and move the window with the selection. With
                // 10 items and 4 visible, the offset stays within 0..6. Up wins over down.
                if (up && selectedIndex > 0) {
                    setSelectedIndex(selectedIndex - 1);
                    if (scrollOffset > 0) {
                        scrollOffset--;
                    }
                } else if (down && selectedIndex < items.length - 1) {
                    setSelectedIndex(selectedIndex + 1);
                    if (scrollOffset < items.length - visibleCount) {
                        scrollOffset++;
                    }
                }
                break;
            case 40:
                // PlayerLevel cycles through 0..getCurrentLevel: left from 0 jumps to the highest
                // level, right past it returns to 0.
                if (left) {
                    CommandTable.PlayerLevel--;

                    if (CommandTable.PlayerLevel < 0) {
                        CommandTable.PlayerLevel = LevelProgress.getCurrentLevel();
                    }
                } else if (right) {
                    CommandTable.PlayerLevel++;
                    if (CommandTable.PlayerLevel > LevelProgress.getCurrentLevel()) {
                        CommandTable.PlayerLevel = 0;
                    }
                }
                // On a level change, the level's string is wrapped and shown through
                // showItemsPlain, which resets selection and scroll.
                if (left || right) {
                    String[] textLines;
                    int iconWidth = 0;

                    if (CommandTable.smallIcons != null) {
                        iconWidth = CommandTable.smallIcons[0].getWidth();
                    } else if (CommandTable.iconSprite != null) {
                        iconWidth = CommandTable.iconSprite.getWidth();
                    }
                    // Space for the two side arrows is taken off the width: buffer 176 with
                    // 16-pixel icons leaves 144 pixels.
                    textLines = wrapText(ResourceManager.getString(570360244 + CommandTable.PlayerLevel), GameControl.bufferWidth - (iconWidth << 1));
                    showItemsPlain(textLines, ResourceManager.getString(570360460));
                }
                break;
            default:
                // Other states wrap around. Up from 0 selects the last row and scrolls to the
                // bottom; down from the last row selects 0 and scrolls to the top.
                if (up) {
                    setSelectedIndex(selectedIndex - 1);

                    if (selectedIndex >= items.length - 1) {
                        // With 8 items and 5 visible, the offset becomes 3 so rows 3..7 show; if
                        // all items fit, it is 0.
                        scrollOffset = items.length - visibleCount;  // scroll to bottom of menu if any overflow;
                    } else if (scrollOffset > 0) {
                        scrollOffset--;
                    }

                } else if (down) {
                    setSelectedIndex(selectedIndex + 1);

                    // selectedIndex is 0 here only after wrapping down, so that case puts the
                    // window back at the top.
                    if (selectedIndex > 0) {
                        if (scrollOffset < items.length - visibleCount) {
                            scrollOffset++;
                        }
                    } else {
                        scrollOffset = 0;
                    }
                }
                break;
        }
    }

    public static void paintMenu(Graphics graphics) {
        int drawY;
        int textOffsetX;

        if (!active) {
            return;
        }

        drawY = 0;

        // Clears the whole buffer to color 0 before anything is drawn.
        ScreenFill.fillScreen(graphics, 0);
        if (CommandTable.selectedSprite != null) {
            CommandTable.selectedSprite.drawAt(graphics, GameControl.bufferWidth >> 1, 5, 17);
            drawY = 5 + (CommandTable.selectedSprite.getHeight() + (BitmapFont.getLineHeight() << 1));
        } else {
            drawY = (GameControl.bufferHeight >> 1) - (BitmapFont.getLineHeight() * items.length >> 1);
        }

        textOffsetX = GameControl.bufferWidth >> 1;

        // The header is drawn 2 pixels above the list start and pushes the list down by two line
        // heights.
        if (titleChars != null) {
            BitmapFont.drawCharArray(graphics, titleChars, textOffsetX, drawY - 2, 17);
            drawY += BitmapFont.getLineHeight() << 1;
        }

        switch (CommandTable.state) {
            case 28:
            case 29:
                // The up marker (frame 3) shows only when rows are scrolled off above, the down
                // marker only when rows remain below. startAssistCounter % 2 makes both bob by one
                // pixel.
                if (CommandTable.iconSprite != null && items.length > 1 && scrollOffset > 0) {
                    CommandTable.iconSprite.drawFrame(graphics, GameControl.bufferWidth >> 1, drawY - CommandTable.iconSprite.getHeight() - 2 - (CommandTable.startAssistCounter % 2), 17, 3);
                }
                // These states draw visibleCount rows from scrollOffset with no highlight on the
                // selected row.
                for (int idx = scrollOffset; idx < scrollOffset + visibleCount; idx++) {
                    BitmapFont.drawString(graphics, items[idx], textOffsetX, drawY, 17);
                    drawY += BitmapFont.getLineHeight();
                }
                if (CommandTable.iconSprite != null && items.length > 1 && scrollOffset < items.length - visibleCount) {
                    CommandTable.iconSprite.drawAt(graphics, GameControl.bufferWidth >> 1, drawY + 2 + (CommandTable.startAssistCounter % 2), 17);
                    break;
                }
                break;
            case 40:
                // Extra top margin by screen shape: one line in landscape, four lines above 220
                // pixels tall, one below 160, two otherwise.
                if (GameControl.bufferWidth > GameControl.bufferHeight) {
                    drawY += BitmapFont.getLineHeight();
                } else if (GameControl.bufferHeight > 220) {
                    drawY += BitmapFont.getLineHeight() << 2;
                } else if (GameControl.bufferHeight < 160) {
                    drawY += BitmapFont.getLineHeight();
                } else {
                    drawY += BitmapFont.getLineHeight() << 1;
                }
                // Arrows frame the text: smallIcons through drawIcon with a true/false flag, or
                // else iconSprite frames 5 and 6.
                if (CommandTable.smallIcons != null) {
                    CommandTable.drawIcon(graphics, CommandTable.smallIcons[0].getWidth() >> 1, drawY, true);
                    CommandTable.drawIcon(graphics, GameControl.bufferWidth - CommandTable.smallIcons[0].getWidth() - (CommandTable.smallIcons[0].getWidth() >> 1), drawY, false);
                } else if (CommandTable.iconSprite != null) {
                    CommandTable.iconSprite.drawFrame(graphics, CommandTable.iconSprite.getWidth(), drawY, 20, 5);
                    CommandTable.iconSprite.drawFrame(graphics, GameControl.bufferWidth - (CommandTable.iconSprite.getWidth() << 1), drawY, 20, 6);
                }
                // Every row is drawn here, ignoring scrollOffset and visibleCount.
                for (int k = 0; k < items.length; k++) {
                    BitmapFont.drawString(graphics, items[k], textOffsetX, drawY, 17);
                    drawY += BitmapFont.getLineHeight();
                }
                break;
            default:

                // Both markers show whenever there is more than one item, whatever the scroll
                // position.
                if (CommandTable.iconSprite != null && items.length > 1) {
                    CommandTable.iconSprite.drawFrame(graphics, GameControl.bufferWidth >> 1, drawY - CommandTable.iconSprite.getHeight() - 2 - (CommandTable.startAssistCounter % 2), 17, 3);
                }

                // With progressSprite, the selected row gets a frame sprite and rows use a
                // 1.5-line pitch. Otherwise it gets a full-width bar in color 487052 and rows use
                // a single pitch.
                if (CommandTable.progressSprite != null) {
                    for (int idx = scrollOffset; idx < scrollOffset + visibleCount; idx++) {
                        if (idx == selectedIndex) {
                            CommandTable.drawFrameSprite(graphics, CommandTable.progressSprite.getWidth(), drawY);
                        }
                        currentItem = items[idx];
                        // During upsell in state 22, the matching item is blanked while tick is
                        // 24..30, so it blinks. == compares references, so it matches only the
                        // same String instance getString returns.
                        if (GameControl.upsellEnabled && CommandTable.state == 22 && tick > 23 && currentItem == ResourceManager.getString(570360414)) {
                            currentItem = " ";  // blinking effect for this item
                        }
                        BitmapFont.drawString(graphics, currentItem, textOffsetX, drawY, 17);
                        // With a cursor icon the rows are 1.5 line heights apart, except after the
                        // last row; computeVisibleCount uses the same pitch when withCursor is true.
                        if (idx < (scrollOffset + visibleCount) - 1) {
                            drawY += BitmapFont.getLineHeight() + (BitmapFont.getLineHeight() >> 1) + 0;
                        } else {
                            drawY += BitmapFont.getLineHeight();
                        }
                    }
                } else {
                    for (int idx = scrollOffset; idx < scrollOffset + visibleCount; idx++) {
                        if (idx == selectedIndex) {
                            graphics.setColor(487052);
                            graphics.fillRect(0, drawY, GameControl.bufferWidth, BitmapFont.getLineHeight());
                        }
                        BitmapFont.drawString(graphics, items[idx], textOffsetX, drawY, 17);
                        drawY += BitmapFont.getLineHeight();
                    }
                }

                if (CommandTable.iconSprite != null && items.length > 1) {
                    CommandTable.iconSprite.drawAt(graphics, GameControl.bufferWidth >> 1, drawY + 2 + (CommandTable.startAssistCounter % 2), 17);
                    break;
                }
                break;
        }
    }

    public static void showItemsPlain(String[] itemList, String title)
    {
        active = true;

        items = itemList;
        selectedIndex = 0;

        // Unlike showItems, an empty title still gets a "-  -" header. Rows are always sized at
        // single-line pitch.
        if (title != null) {
            title = "- " + title + " -";
            titleChars = title.toCharArray();
        } else {
            titleChars = null;
        }
        visibleCount = computeVisibleCount(title, items, false);
    }

    // computes how many items fit on screen and resets the scroll position
    public static int computeVisibleCount(String title, String[] rows, boolean withCursor) {
        // Mirrors paintMenu's layout: a 5-pixel top margin, the selectedSprite block, two lines
        // for a title, two marker heights plus 4, and one spare line.
        int drawY = 5;

        int count;

        if (CommandTable.selectedSprite != null) {
            drawY = 5 + (CommandTable.selectedSprite.getHeight() + (BitmapFont.getLineHeight() << 1));
        }

        if (title != null) {
            drawY += BitmapFont.getLineHeight() << 1;
        }

        if (CommandTable.iconSprite != null) {
            drawY += (CommandTable.iconSprite.getHeight() << 1) + 4;
        }

        drawY += BitmapFont.getLineHeight();

        if (!withCursor) {
            count = (GameControl.bufferHeight - drawY) / BitmapFont.getLineHeight();
        } else {
            count = (GameControl.bufferHeight - drawY) / (BitmapFont.getLineHeight() + (BitmapFont.getLineHeight() >> 1) + 0);
        }

        scrollOffset = 0;

        // Clamping to rows.length keeps the paint loops inside the array; an empty list gives 0.
        if (count > rows.length) {
            count = rows.length;
        }

        return count;
    }

    /**
     * Splits text into trimmed rows no wider than maxW by BitmapFont.stringWidth. Each row grows
     * one break point at a time until it overflows, the text ends or a newline is hit. The text
     * must be non-empty, because findLineBreak reads charAt(offset).
     */
    public static String[] wrapText(String text, int maxW) {
        Vector lines = new Vector();
        int start = 0;
        final int n = text.length();
        String line = null;
        int cutat;

        do {
            cutat = start;
            int newLine = text.indexOf('\n', cutat);

            do {
                int end = cutat;
                String previous = line;
                cutat = findLineBreak(text, cutat);

                // A newline before the next break ends the row there; cutat++ below steps past the
                // newline so the next row starts after it.
                if (newLine > -1 && newLine < cutat) {
                    cutat = newLine;
                }
                line = text.substring(start, cutat);
                line = line.trim();
                if (BitmapFont.stringWidth(line) <= maxW) {
                    if (cutat == newLine) {
                        cutat++;
                        break;
                    }
                } else if (end == start) {
                    for (int sublen = line.length() - 1; sublen > 0; sublen--) {
                        String substring = line.substring(0, sublen);
                        if (BitmapFont.stringWidth(substring) <= maxW) {
                            line = substring;
                            cutat = sublen + end;
                            break;
                        }
                    }
                    break;
                } else {
                    // Overflow after earlier segments fit: back up to the last fitting break and
                    // keep the previous row text.
                    cutat = end;
                    line = previous;
                    break;
                }
            } while (cutat < n);

            lines.addElement(line);
            start = cutat;
        } while (cutat < n);

        String[] strings = new String[lines.size()];
        lines.copyInto(strings);
        return strings;
    }

    /**
     * Returns the end of the next breakable segment from offset: just past the next space, the
     * text end, or just before the first wide character.
     */
    private static int findLineBreak(String text, int offset) {
        // If we're pointing to a CJK character, don't advance past it
        if (isWideChar(text.charAt(offset))) {
            return offset + 1;
        }

        int sp;

        // Skip a space standing at the very start of the text
        while ((sp = text.indexOf(' ', offset)) == 0) {
            offset++;
        }

        // Including the space lets trim() drop it from the row while the next row starts after it.
        // In "go home" from 0, the space at 2 gives 3.
        int to = (sp == -1 ? text.length() : sp + 1);

        // If there are any CJK characters in the middle, break right before
        // the first one
        for (int i = offset + 1; i < to; i++) {
            if (isWideChar(text.charAt(i))) {
                return i;
            }
        }
        return to;
    }

    /**
     * Each char in these ranges is its own break point, so CJK text can wrap between any two
     * characters.
     */
    private static boolean isWideChar(int c) {
        if ((c >= 0x2e80 && c < 0xac00)             // generic CJK characters
                || (c >= 0xf900 && c < 0xfb00)      // Asian presentation variants
                || (c >= 0xff00 && c < 0xffe0))    // fullwidth forms
        {
            return true;
        }
        return false;
    }

}
