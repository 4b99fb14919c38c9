/**
 * The hit-point record under key 14: word 1 is the points, word 2 the maximum. The points running
 * out send the sprite event 140, and reaching the maximum sends 141.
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
