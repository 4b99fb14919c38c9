/**
 * Moves a sprite by the velocity in its slot record (dx at 1, dy at 2, flip at 3), scaled by
 * amount in 10-bit fixed point. Horizontal motion stops at map walls. The wall test runs only when
 * the sprite has a key 6 record whose state reads 0 and it is moving sideways. On a hit, dx is
 * zeroed, x snaps to MapManager.getHitX, and the sprite's node is relinked with 132. LinkedMover
 * reads this same record through getDx, getDy and getFlip.
 */
public final class Mover {
    public static final int capacity = Sprite.unitSize;

    public static final void move(Sprite sprite, int i, int amount) {
        int height;
        int width;
        // An amount of 0 leaves the sprite and its velocity untouched.
        if (amount == 0)
            return;

        int dx = getDx(i);
        int dy = getDy(i);
        // Example: dx 3072 with amount 256 gives a step of 768.
        int stepX = dx * amount >> 10;                   /* 10-bit fixed-point scaling */
        int stepY = dy * amount >> 10;

        int flip;
        // The step is mirrored only when the record allows flipping and the sprite is flagged.
        if (((flip = getFlip(i)) != 0) && sprite.flagged) {
            stepX = -stepX;
        }

        int px = sprite.posX;
        int py = sprite.posY;
        int newX = px + stepX;
        // Vertical motion is applied with no collision test.
        int newY = py + stepY;

        int aiIndex;
        if ((aiIndex = sprite.lookupValue(6)) != -1) {
            int state;

            if ((state = StateReader.readState(aiIndex)) == 0 && stepX != 0) {
                int sizeIndex;
                if ((sizeIndex = sprite.lookupValue(18)) == -1) {
                    height = 0;
                    width = 0;
                } else {
                    width = WordFixer.getFirstWord(sizeIndex);
                    height = WordFixer.getSecondWord(sizeIndex);
                }

                // The test gets the old position, the size (0 by 0 without a key 18 record) and
                // the target x.
                if (MapManager.collideHorizontal(px, py, width, height, newX)) {
                    setDx(i, 0);
                    // The hit x is read straight after the test that reported the hit.
                    newX = MapManager.getHitX();
                    NodeTable.relinkByIndex(sprite.slotIndex, 132);
                }
            }
        }

        sprite.posX = newX;
        sprite.posY = newY;
    }

    public static final void setType(int i, int j) {
        Sprite.slotValues[i] = j;
    }

    public static final int getDx(int i) {
        return Sprite.slotValues[i + 1];
    }

    public static final void setDx(int i, int j) {
        Sprite.slotValues[i + 1] = j;
    }

    public static final int getDy(int i) {
        return Sprite.slotValues[i + 2];
    }

    public static final void setDy(int i, int j) {
        Sprite.slotValues[i + 2] = j;
    }

    public static final int getFlip(int i) {
        return Sprite.slotValues[i + 3];
    }

    public static final void setFlip(int i, int j) {
        Sprite.slotValues[i + 3] = j;
    }
}
