/*
 * Binds a sprite to a drawable slot in SpriteSlots and paints it. updateSpritePosition allocates
 * the slot lazily when the stored id is 0 or -32767. It then sets the archetype and entry and
 * copies animation state from the sprite's key 9 entry. paintSpriteAt draws the slot in screen
 * coordinates. hideSprite frees the slot and stores -32767, so the next update allocates again.
 */
import javax.microedition.lcdui.Graphics;

public final class SpriteOp {

    public static final void updateSpritePosition(Sprite sprite, int dataOffset) {
        int spriteId;
        int config;

        // if sprite ID is 0 or -32767, allocate a new slot
        if ((spriteId = getSpriteId(dataOffset)) == 0 || spriteId == -32767) {
            spriteId = SpriteSlots.allocateSlot();
            setSpriteId(dataOffset, spriteId);
        }

        SpriteSlots.setArchetype(spriteId, getArchetype(dataOffset), getEntry(dataOffset));

        if ((config = sprite.lookupValue(9)) != -1) {
            boolean flipped = sprite.flagged;
            // Draw parameter is 0 normally and 2 for a flagged sprite. The last argument is true
            // only when the entry's timer equals 1.
            SpriteSlots.setAnimation(spriteId, ObjectCommand.getState(config), !flipped ? 0 : 2, ObjectCommand.getTimer(config) == 1);
        }
    }

    public static final void paintSpriteAt(Sprite sprite, int dataOffset, Graphics graphics) {
        int x, y;
        int newX,
            newY;
        int knockEntry;

        // nothing to draw without any of both visuals
        x = sprite.lookupValue(9);
        y = sprite.lookupValue(10);
        if (x == -1 && y == -1) {
            return;
        }

        // Screen coordinates of the sprite
        newX = MapManager.fixedToPixels(sprite.posX) - Camera.getViewX();
        // Example: a position converting to pixel 300 with view x 120 is drawn at x 180.
        newY = MapManager.fixedToPixels(sprite.posY) - Camera.getViewY();

        // During a knockback the sprite is drawn at the knockback position
        if ((knockEntry = sprite.lookupValue(36)) != -1) {
            // The knockback position replaces the camera-relative one only when a key 30 entry
            // exists and its watch state is 3.
            if ((x = sprite.lookupValue(30)) != -1 &&
                    (x = OnScreenWatcher.getWatchState(x)) == 3) {
                newX = KnockbackHandler.getKnockX(knockEntry);
                newY = KnockbackHandler.getKnockY(knockEntry);
            }
        }

        SpriteSlots.paintSlot(getSpriteId(dataOffset), newX, newY, graphics);
    }

    public static final void hideSprite(int dataOffset) {
        SpriteSlots.freeSlot(getSpriteId(dataOffset));
        setSpriteId(dataOffset, -32767);
    }

    /**
     * slotValues layout from dataOffset: +1 archetype, +2 entry, +3 slot id.
     */
    private static int getArchetype(int dataOffset) {
        return Sprite.slotValues[dataOffset + 1];
    }

    private static int getEntry(int dataOffset) {
        return Sprite.slotValues[dataOffset + 2];
    }

    public static final int getSpriteId(int dataOffset) {
        return Sprite.slotValues[dataOffset + 3];
    }

    private static void setSpriteId(int dataOffset, int val) {
        Sprite.slotValues[dataOffset + 3] = val;
    }

}
