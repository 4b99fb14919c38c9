import javax.microedition.lcdui.Graphics;

/**
 * Word 2 of the cell holds the slot id. A slot is allocated only when that word holds no slot, so
 * calling showSprite again reuses the same slot.
 */
public final class RangeSprite {

    /**
     * The values 0 and -32767 both mean no slot is held; hideSprite stores -32767 after freeing.
     */
    public static final void showSprite(int idx) {

        int spriteID = getSpriteId(idx);

        // if sprite ID is 0 or -32767, allocate a new slot
        if (spriteID == 0 || spriteID == -32767) {
            spriteID = SpriteSlots.allocateSlot();  // allocate new sprite ID;
            setSpriteId(idx, spriteID);
        }

        // set the archetype (entry 0) for the allocated sprite ID
        SpriteSlots.setArchetype(spriteID, getArchetype(idx), 0);

        // set draw parameters for the currently allocated slot
        SpriteSlots.setAnimation(spriteID, 0, 0, false);
    }

    public static final void paintSprite(int idx, Graphics g) {
        SpriteSlots.paintSlot(getSpriteId(idx), 0, 0, g);
    }

    public static final void hideSprite(int idx) {
        SpriteSlots.freeSlot(getSpriteId(idx));
        // Writing -32767 marks the cell as holding no slot, so the next showSprite allocates a
        // fresh one.
        setSpriteId(idx, -32767);
    }

    // return sprite param at spriteOffset + 1
    private static int getArchetype(int idx) {
        return Sprite.slotValues[idx + 1];
    }

    // return sprite param at spriteOffset + 2
    public static final int getSpriteId(int idx) {
        return Sprite.slotValues[idx + 2];
    }

    // set sprite param at spriteOffset + 2
    private static void setSpriteId(int idx, int val) {
        Sprite.slotValues[idx + 2] = val;
    }

}
