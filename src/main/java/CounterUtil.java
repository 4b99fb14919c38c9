/**
 * Reads and writes Sprite.slotValues one entry past the given offset; shiftSlot multiplies that
 * entry by 1024 with a ten-bit left shift.
 */
public final class CounterUtil {
    public static final int capacity = Sprite.cellSize;

    public static final void shiftSlot(int offset) {
        int n = getSlot(offset);
        setSlot(offset, n << 10);
    }

    public static final int getSlot(int offset) {
        return Sprite.slotValues[offset + 1];
    }

    public static final void setSlot(int offset, int value) {
        Sprite.slotValues[offset + 1] = value;
    }
}
