public final class ChargeAction {

	public static final int capacity = Sprite.cellSize;

	/**
	 * Does nothing when the sprite has no value under key 65 (getValue returns -1).
	 */
	public static final void applyCharge(Sprite sprite, int base) {
		int srcindex;
		if ((srcindex = sprite.getValue(65)) != -1) {
			int spriteId;
			// The slot starts the stored animation, in mode 0, looping only when the loop mode
			// equals 1.
			SpriteSlots.setAnimation(spriteId = SpriteState.getSpriteId(srcindex), getAnimation(base), 0, getLoopMode(base) == 1);
		}
	}

	public static final void releaseCharge(Sprite sprite, int base, int value) {
		int srcindex;
		if ((srcindex = sprite.getValue(65)) == -1) {
			return;
		}
		int spriteId;
		// The animation always advances; it resets to 0 only once the slot reports its end.
		SpriteSlots.setSlotValue(spriteId = SpriteState.getSpriteId(srcindex), value);
		if (SpriteSlots.isSlotReady(spriteId)) {
			setAnimation(base, 0);
			SpriteSlots.setAnimation(spriteId, 0, 0, getLoopMode(base) == 1);
		}
	}

	private static int getAnimation(int base) {
		return Sprite.slotValues[base + 1];
	}

	private static void setAnimation(int base, int value) {
		Sprite.slotValues[base + 1] = value;
	}

	private static int getLoopMode(int base) {
		return Sprite.slotValues[base + 2];
	}
}
