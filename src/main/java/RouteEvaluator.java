/**
 * Operation 37: tells the sprite whether its way ahead is open, sweeping its key-18 box toward a
 * wall within the distance in word 1 in its facing direction. Word 3 keeps the result (0 unknown,
 * 1 open, 2 blocked); a change sends event 171 (open) or 259 (blocked).
 */
public final class RouteEvaluator {
	public static final int capacity = Sprite.doubleCellSize;

	public static final void resetMode(int slot) {
		setMode(slot, 0);
	}

	public static final void evaluateRoute(Sprite sprite, int slot) {
		int width = 0;
		int height = 0;
		// Without key 18 the box is 0 by 0, so the sweep tests only the sprite's position.
		int size = sprite.lookupValue(18);
		if (size != -1) {
			width = WordFixer.getFirstWord(size);
			height = WordFixer.getSecondWord(size);
		}
		int x = sprite.posX;
		// When flagged, the look-ahead point is subtracted: x 100 and distance 30 give 70 instead
		// of 130.
		int aheadX = sprite.flagged ? x - getDistance(slot) : x + getDistance(slot);
		boolean blocked = MapManager.collideHorizontal(x, sprite.posY, width, height, aheadX);
		int mode = getMode(slot);
		// Events go out only when the result changes. Mode 0, set by resetMode, matches neither
		// case, so the first check always sends one.
		if (blocked && mode != 2) {
			setMode(slot, 2);
			NodeTable.relinkByIndex(sprite.slotIndex, 259);
		} else if (!blocked && mode != 1) {
			setMode(slot, 1);
			NodeTable.relinkByIndex(sprite.slotIndex, 171);
		}
	}

	private static int getDistance(int slot) {
		return Sprite.slotValues[slot + 1];
	}

	private static int getMode(int slot) {
		return Sprite.slotValues[slot + 3];
	}

	private static void setMode(int slot, int value) {
		Sprite.slotValues[slot + 3] = value;
	}
}
