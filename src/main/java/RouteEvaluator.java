/**
 * Operation 37 (four words, parameters at +1 and +2, state at +3, a single unit): tells the sprite
 * whether its way ahead is open. Written for the missing class from its calls in EffectTable, its
 * name and the operations of the same shape: like FacingHandler (operation 35) it probes the map
 * beside the sprite in its facing direction, here for a wall within the distance in word 1, swept
 * with the sprite's key-18 box as Mover does; like BounceState (operation 31) it keeps the result
 * in word 3 (0 unknown, 1 open, 2 blocked) and sends an event only when it changes. The events 171
 * (open) and 259 (blocked) are the unused pair of the 168-173 / 256-261 family. Word 2 is not read.
 */
public final class RouteEvaluator {
	public static final int capacity = Sprite.doubleCellSize;

	public static final void resetMode(int slot) {
		setMode(slot, 0);
	}

	public static final void evaluateRoute(Sprite sprite, int slot) {
		int width = 0;
		int height = 0;
		int size = sprite.lookupValue(18);
		if (size != -1) {
			width = WordFixer.getFirstWord(size);
			height = WordFixer.getSecondWord(size);
		}
		int x = sprite.posX;
		int aheadX = sprite.flagged ? x - getDistance(slot) : x + getDistance(slot);
		boolean blocked = MapManager.collideBox(x, sprite.posY, width, height, aheadX);
		int mode = getMode(slot);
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
