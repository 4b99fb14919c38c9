/**
 * Chooses an animation for the sprite at entry 63 from the level kept at base+1 and the slot's
 * current field. On release it advances that animation and resets it to 0 when the slot is ready.
 * A base+2 value of 1 makes the animation loop.
 */
public final class RangeAttack {

	public static final int capacity = Sprite.cellSize;

	public static final void applyRange(Sprite sprite, int base) {
		int idx;
		if ((idx = sprite.getValue(63)) != -1) {
			int spriteId;
			int v = SpriteSlots.getSlotField(spriteId = RangeSprite.getSpriteId(idx));
			int rangeLevel = getRangeLevel(base);
			// Any level not matched below keeps 10. Levels 10, 20 and 30 switch to 10 when the
			// field already equals 14, 12 or 16 and otherwise keep it, so level 20 with field 15
			// stays 15.
			int targetValue1 = 10;
			if (rangeLevel == 10) {
				if (v == 14) {
					targetValue1 = 10;
				} else {
					targetValue1 = v;
				}
			}
			if (rangeLevel == 20) {
				if (v == 12) {
					targetValue1 = 10;
				} else {
					targetValue1 = v;
				}
			}
			if (rangeLevel == 30) {
				if (v == 16) {
					targetValue1 = 10;
				} else {
					targetValue1 = v;
				}
			}
			if (rangeLevel == 11) {
				targetValue1 = 14;
			}
			if (rangeLevel == 21) {
				targetValue1 = 12;
			}
			if (rangeLevel == 31) {
				targetValue1 = 16;
			}
			if (rangeLevel == 12) {
				if (v != 13) {
					targetValue1 = v;
				} else {
					targetValue1 = 10;
				}
			}
			if (rangeLevel == 13) {
				targetValue1 = 13;
			}
			SpriteSlots.setAnimation(spriteId, targetValue1, 0, getRangeMode(base) == 1);
		}
	}

	public static final void releaseRange(Sprite sprite, int base, int value) {
		int idx;
		if ((idx = sprite.getValue(63)) == -1) {
			return;
		}
		int spriteId;
		SpriteSlots.setSlotValue(spriteId = RangeSprite.getSpriteId(idx), value);
		if (SpriteSlots.isSlotReady(spriteId)) {
			SpriteSlots.setAnimation(spriteId, 0, 0, getRangeMode(base) == 1);
		}
	}

	private static int getRangeLevel(int base) {
		return Sprite.slotValues[base + 1];
	}

	private static int getRangeMode(int base) {
		return Sprite.slotValues[base + 2];
	}
}
