public final class ChargeAction {

	public static final int kind = Sprite.cellSize;

	/**
	 * Does nothing when the sprite has no value under key 65 (getValue returns -1).
	 */
	public static final void applyCharge(Sprite sprite, int base) {
		int srcindex;
		if ((srcindex = sprite.getValue(65)) != -1) {
			int spriteId;
			// The slot gets the stored charge level as X, 0 as Y, and a flag that is true only
			// when the charge mode equals 1.
			SpriteSlots.setSlotXYFlag(spriteId = SpriteState.getSpriteId(srcindex), getChargeLevel(base), 0, getChargeMode(base) == 1);
		}
	}

	public static final void releaseCharge(Sprite sprite, int base, int value) {
		int srcindex;
		if ((srcindex = sprite.getValue(65)) == -1) {
			return;
		}
		int spriteId;
		// The value is always stored; the level resets to 0 only once the slot reports ready.
		SpriteSlots.setSlotValue(spriteId = SpriteState.getSpriteId(srcindex), value);
		if (SpriteSlots.isSlotReady(spriteId)) {
			setChargeLevel(base, 0);
			SpriteSlots.setSlotXYFlag(spriteId, 0, 0, getChargeMode(base) == 1);
		}
	}

	private static int getChargeLevel(int base) {
		return Sprite.slotValues[base + 1];
	}

	private static void setChargeLevel(int base, int value) {
		Sprite.slotValues[base + 1] = value;
	}

	private static int getChargeMode(int base) {
		return Sprite.slotValues[base + 2];
	}
}
