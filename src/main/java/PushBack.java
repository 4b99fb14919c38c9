/**
 * Steps back a sprite recorded as hit, then clears the record. pushBack reads the hit slot at
 * dataOffset+2, where -1 means none. It acts only if that sprite's kind equals the id at +1 and
 * the sprite has a key 4 mover entry. It then moves the sprite back by velocity times deltaMs,
 * pulls it 100 more units against the motion, and zeroes one velocity axis. Finally it relinks
 * both sprites' nodes.
 */
public final class PushBack {

    public static final int capacity = Sprite.cellSize;

    public static final void clearHitSlot(int dataOffset) {
        setHitSlot(dataOffset, -1);
    }

    public static final void pushBack(Sprite sprite, int dataOffset, int deltaMs) {
        int hitSlot;
        int sVar;
        int type;
        Sprite auxSprite0;
        int newX,
            newY,
            dx,
            dy;

        if ((hitSlot = getBoostState(dataOffset)) != -1) {
            auxSprite0 = Sprite.getSlot(hitSlot);
            if (auxSprite0.kind == getOwnerId(dataOffset)) {
                if ((sVar = auxSprite0.lookupValue(4)) != -1) {
                    dx = Mover.getDx(sVar);
                    dy = Mover.getDy(sVar);
                    // dx is mirrored only when the mover's flip value is 1 and the hit sprite is
                    // flagged.
                    if ((type = Mover.getFlip(sVar)) == 1 &&
                        auxSprite0.flagged) {
                        dx = -dx;
                    }

                    if ((auxSprite0.finished)) {
                        dx <<= 1;
                        dy <<= 1;
                    }

                    // Subtract speed times elapsed time
                    newX = auxSprite0.posX;
                    newY = auxSprite0.posY;
                    // Example: dx=512 over deltaMs=40 moves back 512*40>>10 = 20 units.
                    newX -= dx * deltaMs >> 10;
                    newY -= dy * deltaMs >> 10;

                    // Pull the position back by a fixed amount against the movement
                    if (dx < 0) {
                        newX += 100;
                    } else if (dx > 0) {
                        newX -= 100;
                    }

                    if (dy < 0) {
                        newY += 100;
                    } else if (dy > 0) {
                        newY -= 100;
                    }

                    auxSprite0.posX = newX;
                    auxSprite0.posY = newY;

                    // Stop movement
                    if (dx == dy) {
                        Mover.setDx(sVar, 0);
                        Mover.setDy(sVar, 0);
                    }

                    // The larger component is zeroed and picks the relink code: 133 when x
                    // dominates, 135 otherwise, equal magnitudes included.
                    if (FixedMath.abs(dx) > FixedMath.abs(dy)) {
                        type = 133;
                        Mover.setDx(sVar, 0);
                    } else {
                        type = 135;
                        Mover.setDy(sVar, 0);
                    }

                    NodeTable.relinkByIndex(hitSlot, 267);
                    NodeTable.relinkByIndex(hitSlot, type);

                    NodeTable.relinkByIndex(sprite.slotIndex, 266);

                }
            }
            // Reset even when the kind or mover checks fail, so a recorded hit is processed by one
            // call only.
            setHitSlot(dataOffset, -1);
        }
    }

    private static int getOwnerId(int dataOffset) {
        return Sprite.slotValues[dataOffset + 1];
    }

    private static int getBoostState(int dataOffset) {
        return Sprite.slotValues[dataOffset + 2];
    }

    public static final void setHitSlot(int dataOffset, int val) {
        Sprite.slotValues[dataOffset + 2] = val;
    }

}
