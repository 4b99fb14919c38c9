/**
 * Places a sprite at a base point plus an offset held in its slot record: x at 1, y at 2, a flip
 * mode at 3 and a link index at 4. The base is the linked sprite's position, the camera view's
 * bottom centre, or the origin. moveLinked moves the stored offset by the sprite's key 4 motion
 * record scaled by amount, saves it, and then sets the position. With flip mode 1 the offset is
 * mirrored when the linked sprite is flagged, and the sprite copies that flag.
 */
public final class LinkedMover {
    public static final int capacity = Sprite.halfCellSize;

    public static final void moveLinked(Sprite sprite, int i, int amount) {
        Sprite linked = null;
        int linkIndex;
        int baseX;
        int baseY;

        // -1: no link, -2: anchored to the camera view
        if ((linkIndex = getLinkIndex(i)) != -1) {
            if (linkIndex != -2) {
                linked = Sprite.getSlot(linkIndex);
                baseX = linked.posX;
                baseY = linked.posY;
            } else {
                int viewX = Camera.getViewX();
                int viewY = Camera.getViewY();

                // Centre x and bottom y of the view, converted from pixels to fixed-point map
                // units.
                baseX = MapManager.pixelsToFixed(viewX + (Camera.getViewWidth() >> 1));
                baseY = MapManager.pixelsToFixed(viewY + (Camera.getViewHeight()));
            }
        } else {
            // With no link the offset works as an absolute position.
            baseY = 0;
            baseX = 0;
        }

        int offsetX = getX(i);
        int offsetY = getY(i);

        int motionIndex;
        if ((motionIndex = sprite.lookupValue(4)) != -1) {
            int stepX = Mover.getDx(motionIndex);
            int stepY = Mover.getDy(motionIndex);
            // Here the step flips whenever the motion record's flip field is anything but -1,
            // whatever the sprite's own flag.
            if (Mover.getFlip(motionIndex) != -1)
                stepX = -stepX;

            // Same 10-bit scaling as Mover: a step of 2048 with amount 512 adds 1024.
            offsetX += stepX * amount >> 10;
            offsetY += stepY * amount >> 10;
        }

        // The offset is saved before any mirroring, so flipping never builds up across calls.
        setX(i, offsetX);
        setY(i, offsetY);

        if (getFlip(i) == 1) {
            // A camera-anchored sprite is never mirrored and ends up unflagged.
            boolean flipped = (linkIndex == -2 ? false : linked.flagged);

            if (flipped) offsetX = -offsetX;
            sprite.flagged = flipped;
        }

        sprite.posX = baseX + offsetX;
        sprite.posY = baseY + offsetY;
    }

    /**
     * Writes offset 0 of the record; the accessors below use offsets 1 to 4.
     */
    public static final void setRunFlag(int i, int j) {
        Sprite.slotValues[i] = j;
    }

    public static final int getX(int i) {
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

    private static int getFlip(int i) {
        return Sprite.slotValues[i + 3];
    }

    public static final void setFlip(int i, int j) {
        Sprite.slotValues[i + 3] = j;
    }

    public static final int getLinkIndex(int i) {
        return Sprite.slotValues[i + 4];
    }

    public static final void setLinkIndex(int i, int j) {
        Sprite.slotValues[i + 4] = j;
    }
}
