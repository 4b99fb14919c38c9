/*
 * Draws a line kept in a sprite slot record. Offsets 1 to 4 hold the two endpoints in fixed-point
 * map units and offset 5 holds the colour. draw converts each coordinate to pixels and subtracts
 * the camera view origin to get screen coordinates. The setters write the same offsets: setWidth
 * and setHeight fill the second endpoint, and setAlpha writes offset 6, which draw does not read.
 */
import javax.microedition.lcdui.Graphics;

public final class LinePainter {
    public static final void draw(int i, Graphics graphics) {
        int viewX = Camera.getViewX();
        int viewY = Camera.getViewY();

        // Example: with the view at x 100, an endpoint at pixel 130 is drawn at screen x 30.
        int x1 = MapManager.fixedToPixels(getX(i)) - viewX;
        int x2 = MapManager.fixedToPixels(getX2(i)) - viewX;

        TextPanel.drawPanelLine(graphics, x1, MapManager.fixedToPixels(getY(i)) - viewY, x2, MapManager.fixedToPixels(getY2(i)) - viewY, getColor(i));
    }

    private static int getX(int i) {
        return Sprite.slotValues[i + 1];
    }

    public static final void setX(int i, int j) {
        Sprite.slotValues[i + 1] = j;
    }

    private static int getY(int i) {
        return Sprite.slotValues[i + 2];
    }

    public static final void setY(int i, int j) {
        Sprite.slotValues[i + 2] = j;
    }

    private static int getX2(int i) {
        return Sprite.slotValues[i + 3];
    }

    /**
     * Offset 3 is what draw reads as the second endpoint's x, not a size.
     */
    public static final void setWidth(int i, int j) {
        Sprite.slotValues[i + 3] = j;
    }

    private static int getY2(int i) {
        return Sprite.slotValues[i + 4];
    }

    public static final void setHeight(int i, int j) {
        Sprite.slotValues[i + 4] = j;
    }

    private static int getColor(int i) {
        return Sprite.slotValues[i + 5];
    }

    public static final void setColor(int i, int j) {
        Sprite.slotValues[i + 5] = j;
    }

    public static final void setAlpha(int i, int j) {
        Sprite.slotValues[i + 6] = j;
    }
}
