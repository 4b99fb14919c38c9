/**
 * Binds a block of Sprite.slotValues at base to a SpriteSlots entry, with x and y at base + 1 and
 * base + 2 and the handle at base + 7. ensureSpriteSlot allocates on first use or after
 * releaseSprite, which frees the entry and stores -32767.
 */
public final class SpriteBinder {
    public static final void ensureSpriteSlot(int base) {
        int handle;

        // 0 and -32767 both mean no slot is bound yet
        if ((handle = getSpriteHandle(base)) == 0 || handle == -32767) {
            handle = SpriteSlots.allocateSlot();
            setSpriteHandle(base, handle);
        }

        SpriteSlots.setArchetype(handle, getPosX(base), getPosY(base));
    }

    public static final void releaseSprite(int base) {
        int handle = getSpriteHandle(base);
        SpriteSlots.freeSlot(handle);
        setSpriteHandle(base, -32767);
    }

    private static int getPosX(int base) {
        return Sprite.slotValues[base + 1];
    }

    private static int getPosY(int base) {
        return Sprite.slotValues[base + 2];
    }

    public static final int getSpriteHandle(int base) {
        return Sprite.slotValues[base + 7];
    }

    private static void setSpriteHandle(int base, int handle) {
        Sprite.slotValues[base + 7] = handle;
    }
}
