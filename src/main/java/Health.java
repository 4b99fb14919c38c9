/**
 * The hit-point record under key 14: word 1 is the points, word 2 the maximum. The points running
 * out send the sprite event 140, and reaching the maximum sends 141.
 */
public final class Health {
	public static final int getHp(int entry) {
		return Sprite.slotValues[entry + 1];
	}

	public static final void setHp(int entry, int value) {
		Sprite.slotValues[entry + 1] = value;
	}

	public static final int getMaxHp(int entry) {
		return Sprite.slotValues[entry + 2];
	}

	/**
	 * Called after every change with the points from before it. Only a crossing is reported: the
	 * points running out sends 140 to the sprite, and the points reaching the maximum sends 141.
	 */
	public static final void checkHealthAlert(Sprite sprite, int entry, int oldHp) {
		int hp = getHp(entry);
		int max = getMaxHp(entry);
		// Only crossings count, with running out checked first: points going from 5 to -3 send 140
		// once, and later changes at or below 0 send nothing.
		if (hp <= 0 && oldHp > 0) {
			NodeTable.relinkByIndex(sprite.slotIndex, 140);
		} else if (hp >= max && oldHp < max) {
			NodeTable.relinkByIndex(sprite.slotIndex, 141);
		}
	}
}
