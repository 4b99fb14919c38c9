/*
 * Manages the sprite handle at offset 2 of a slot record, with the archetype at offset 1.
 * initSprite allocates a handle on first use, then sets the archetype and the animation.
 * drawSprite paints the handle at 0, 0. releaseSprite frees the handle and stores -32767, so the
 * next initSprite allocates a fresh one.
 */
import javax.microedition.lcdui.Graphics;

public final class SpriteState {
    public static final void initSprite(int i) {
        int spriteIdx;

        // 0 and -32767 mean no slot has been allocated yet
        if ((spriteIdx = getSpriteId(i)) == 0 || spriteIdx == -32767)
            setSpriteId(i, spriteIdx = SpriteSlots.allocateSlot());

        // This runs for an existing handle as well, so calling initSprite again resets the
        // archetype and animation.
        SpriteSlots.setArchetype(spriteIdx, getArchetype(i), 0);
        SpriteSlots.setAnimation(spriteIdx, 0, 0, false);
    }

    public static final void drawSprite(int i, Graphics graphics) {
        SpriteSlots.paintSlot(getSpriteId(i), 0, 0, graphics);
    }

    public static final void releaseSprite(int i) {
        SpriteSlots.freeSlot(getSpriteId(i));
        setSpriteId(i, -32767);
    }

    private static int getArchetype(int i) {
        return Sprite.slotValues[i + 1];
    }

    public static final int getSpriteId(int i) {
        return Sprite.slotValues[i + 2];
    }

    private static void setSpriteId(int i, int j) {
        Sprite.slotValues[i + 2] = j;
    }
}
