/**
 * The hit-point record under key 14 (operation 14: three words, parameters at +1 and +2, no hooks).
 * Written for the missing class that callers name Health and HealthAlerter, from its callers:
 * ResourceTransfer drains the points, MoveAlongPathOp raises them toward the maximum, and
 * BarPainter and SlotRenderer divide them by the maximum. Word 1 is the points and word 2 the
 * maximum, the level-then-maximum order of ResourceTransfer's own record. The two alert events are
 * 140 and 141, the only unused ids among the built-in events 129 to 146.
 */
public final class Health {
	public static final int getHp(int e) {
		return Sprite.slotValues[e + 1];
	}

	public static final void setHp(int e, int value) {
		Sprite.slotValues[e + 1] = value;
	}

	public static final int getMaxHp(int e) {
		return Sprite.slotValues[e + 2];
	}

	/**
	 * Called after every change with the points from before it. Only a crossing is reported: the
	 * points running out sends 140 to the sprite, and the points reaching the maximum sends 141.
	 */
	public static final void checkHealthAlert(Sprite sprite, int e, int oldHp) {
		int hp = getHp(e);
		int max = getMaxHp(e);
		if (hp <= 0 && oldHp > 0) {
			NodeTable.relinkByIndex(sprite.slotIndex, 140);
		} else if (hp >= max && oldHp < max) {
			NodeTable.relinkByIndex(sprite.slotIndex, 141);
		}
	}
}
