import javax.microedition.lcdui.Graphics;

/**
 * Progress bars drawn relative to a sprite.
 */
public final class ProgressBar {

    /**
     * Draws the bar background and its filled part.
     */
    public static final void drawBar(Sprite sprite, int targetIndex, Graphics graphics) {
        // Sprite position is fixed-point; it is turned into pixels and offset by the view before
        // the slot's offsets are added.
        int scrX = (MapManager.fixedToPixels(sprite.posX) - Camera.getViewX());
        int scrY = (MapManager.fixedToPixels(sprite.posY) - Camera.getViewY());
        int x = scrX + getX(targetIndex);
        int y = scrY + getY(targetIndex);
        int baseX = x;
        int baseY = y;
        int width = getWidth(targetIndex);
        int height = getHeight(targetIndex);
        TextPanel.fillPanel(graphics, baseX, baseY, width, height, getColor(targetIndex));
        int value = getValue(targetIndex);
        int padX = getPadX(targetIndex);
        int innerWidth = (width - (padX << 1));
        // value is a percent shifted left 10. Example: value 80<<10, width 104, padX 2 gives inner
        // 100 and fill 80 pixels.
        int scaled = (value * innerWidth);
        // The product overflows int once value*innerWidth passes 2^31, about innerWidth 20000 at
        // 100%.
        int fillWidth = (scaled >> 10) / 100;
        int fillX = (baseX + padX);
        int padY = getPadY(targetIndex);
        // The fill is inset by padY at top and bottom and by padX on the left only.
        TextPanel.fillPanel(graphics, fillX, baseY + padY, fillWidth, height - (padY << 1), getFillColor(targetIndex));
    }

    /**
     * Reads slot at given offset.
     */
    private static int getX(int targetIndex) {
        // Layout from targetIndex: +1 x, +2 y, +3 width, +4 height, +5 padX, +6 padY, +7 value, +8
        // color, +9 fill color.
        return Sprite.slotValues[targetIndex + 1];
    }

    /**
     * Writes slot at given offset.
     */
    public static final void setX(int targetIndex, int value) {
        Sprite.slotValues[targetIndex + 1] = value;
    }

    /**
     * Reads slot at given offset.
     */
    private static int getY(int targetIndex) {
        return Sprite.slotValues[targetIndex + 2];
    }

    /**
     * Writes slot at given offset.
     */
    public static final void setY(int targetIndex, int value) {
        Sprite.slotValues[targetIndex + 2] = value;
    }

    /**
     * Reads slot at given offset.
     */
    private static int getWidth(int targetIndex) {
        return Sprite.slotValues[targetIndex + 3];
    }

    /**
     * Writes slot at given offset.
     */
    public static final void setWidth(int targetIndex, int value) {
        Sprite.slotValues[targetIndex + 3] = value;
    }

    /**
     * Reads slot at given offset.
     */
    private static int getHeight(int targetIndex) {
        return Sprite.slotValues[targetIndex + 4];
    }

    /**
     * Writes slot at given offset.
     */
    public static final void setHeight(int targetIndex, int value) {
        Sprite.slotValues[targetIndex + 4] = value;
    }

    /**
     * Reads slot at given offset.
     */
    private static int getPadX(int targetIndex) {
        return Sprite.slotValues[targetIndex + 5];
    }

    /**
     * Writes slot at given offset.
     */
    public static final void setPadX(int targetIndex, int value) {
        Sprite.slotValues[targetIndex + 5] = value;
    }

    /**
     * Reads slot at given offset.
     */
    private static int getPadY(int targetIndex) {
        return Sprite.slotValues[targetIndex + 6];
    }

    /**
     * Writes slot at given offset.
     */
    public static final void setPadY(int targetIndex, int value) {
        Sprite.slotValues[targetIndex + 6] = value;
    }

    /**
     * Reads slot at given offset.
     */
    private static int getValue(int targetIndex) {
        return Sprite.slotValues[targetIndex + 7];
    }

    /**
     * Writes slot at given offset.
     */
    public static final void setValue(int targetIndex, int value) {
        Sprite.slotValues[targetIndex + 7] = value;
    }

    /**
     * Reads slot at given offset.
     */
    private static int getColor(int targetIndex) {
        return Sprite.slotValues[targetIndex + 8];
    }

    /**
     * Writes slot at given offset.
     */
    public static final void setColor(int targetIndex, int value) {
        Sprite.slotValues[targetIndex + 8] = value;
    }

    /**
     * Reads slot at given offset.
     */
    private static int getFillColor(int targetIndex) {
        return Sprite.slotValues[targetIndex + 9];
    }

    /**
     * Writes slot at given offset.
     */
    public static final void setFillColor(int targetIndex, int value) {
        Sprite.slotValues[targetIndex + 9] = value;
    }

}
