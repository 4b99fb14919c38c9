/**
 * Keeps a sprite inside the map after it moves, treating its position as the bottom centre of a
 * box. The box size comes from the sprite's key 18 record, so left and right are x minus and plus
 * half the width, and top is y minus the height. A mode read from the slot record at i chooses
 * between horizontal wrap-around (mode 1) and clamping on all four edges. The result is written
 * back to posX and posY.
 */
public final class CameraClamp {
    public static final int capacity = Sprite.cellSize;

    public static final void clampPosition(Sprite sprite, int i) {
        int x = sprite.posX;
        int y = sprite.posY;

        // -1 means no size record: width and height stay 0 and the sprite is clamped as a point.
        int sizeIndex = sprite.lookupValue(18);

        int width = 0;        /* <- Width */
        int height = 0;       /* <- Height */
        if (sizeIndex != -1) {
            width = WordFixer.getFirstWord(sizeIndex);
            height = WordFixer.getSecondWord(sizeIndex);
        }

        int left = x - (width >> 1); /* <- Left */
        int right = x + (width >> 1);
        int top = y - height;            /* <- Top */
        int bottom = y;

        int mode = getMode(i);
        int minX = width >> 1;
        int maxX = MapManager.getWidthFixed() - (width >> 1);
        int minY = height;
        int maxY = MapManager.getHeightFixed();

        switch (mode) {
            // Only x changes in this mode. With width 20 and x -11, left + width is -1, so x jumps
            // to map width + 9. Leaving past the right edge puts x at -9.
            case 1:
                // wrap around horizontally
                if ((left += width) < 0)
                    x = MapManager.getWidthFixed() + (width >> 1) - 1;

                if ((right -= width) > MapManager.getWidthFixed())
                    x = -(width >> 1) + 1;

                break;

            default:
                // Clamping example: width 20 at x 5 gives left -5, so x becomes minX, 10.
                if (left < 0)
                    x = minX;

                if (right > MapManager.getWidthFixed())
                    x = maxX;

                if (top < 0)
                    y = minY;

                if (bottom > MapManager.getHeightFixed())
                    y = maxY;

                break;
        }

        sprite.posX = x;
        sprite.posY = y;
    }

    private static int getMode(int i) {
        return Sprite.slotValues[i + 1];
    }
}
