/**
 * Reads and writes the first two values after base in the shared Sprite.slotValues array, at
 * base+1 and base+2.
 */
public final class SlotAccess {

	public static final int getValueA(int base) {
		return Sprite.slotValues[base + 1];
	}

	public static final void setValueA(int base, int value) {
		Sprite.slotValues[base + 1] = value;
	}

	public static final int getValueB(int base) {
		return Sprite.slotValues[base + 2];
	}

	public static final void setValueB(int base, int value) {
		Sprite.slotValues[base + 2] = value;
	}
}
