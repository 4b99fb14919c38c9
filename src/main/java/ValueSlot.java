/**
 * Single-value slot access.
 */
public final class ValueSlot {

    public static final int capacity = Sprite.cellSize;

    /**
     * Sets the slot value to -1.
     */
    public static final void clearSlot(int slotIndex) {
        // -1 is written as the empty marker in the slot's single value at +1.
        setSlot(slotIndex, -1);
    }

    /**
     * Reads slot at given offset.
     */
    public static final int getSlot(int targetIndex) {
        // The value lives at targetIndex+1 in Sprite.slotValues.
        return Sprite.slotValues[targetIndex + 1];
    }

    /**
     * Writes slot at given offset.
     */
    public static final void setSlot(int targetIndex, int value) {
        Sprite.slotValues[targetIndex + 1] = value;
    }

}
