/**
 * Apply flips the sign of the stun timer at base+1, so 30 becomes -30, and drops key 16 when the
 * sprite has no entry 14. Release transfers energy under key 16 and drops that key once base+2 is
 * zero or less.
 */
public final class StunAction {

	public static final int capacity = Sprite.cellSize;

	public static final void applyStun(Sprite sprite, int base) {
		setStunTimer(base, -getStunTimer(base));
		int idx;
		if ((idx = sprite.lookupValue(14)) == -1) {
			sprite.removeKey(16);
		}
	}

	public static final void releaseStun(Sprite sprite, int base, int value) {
		ResourceTransfer.transferEnergy(sprite, base, value, 16);
		if (getStunFlag(base) <= 0) {
			sprite.removeKey(16);
		}
	}

	public static final int getStunTimer(int base) {
		return Sprite.slotValues[base + 1];
	}

	public static final void setStunTimer(int base, int value) {
		Sprite.slotValues[base + 1] = value;
	}

	public static final int getStunFlag(int base) {
		return Sprite.slotValues[base + 2];
	}

	public static final void setStunFlag(int base, int value) {
		Sprite.slotValues[base + 2] = value;
	}
}
