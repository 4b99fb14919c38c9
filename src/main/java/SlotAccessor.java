/**
 * Returns the value stored just after an entry's index in Sprite.slotValues.
 */
public final class SlotAccessor {
	public static final int capacity = Sprite.cellSize;

	public static final int getSlotValue(int entryIndex) {
		return Sprite.slotValues[entryIndex + 1];
	}
}
