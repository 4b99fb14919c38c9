/**
 * Operation 24: keeps the nearest sprite of the class in word 1 in word 2, the pending target that
 * HomingAimer (operation 38) aims at. Word 3 is the scan state: finding a target sends event 170
 * and losing it sends 258, and a lost target stays pending.
 */
public final class TargetScanner {
	public static final int capacity = Sprite.cellSize;

	/**
	 * Word 2 at -1 means no target, and state 0 means none was ever found.
	 */
	public static final void clearState(int slot) {
		setTarget(slot, -1);
		setState(slot, 0);
	}

	public static final void scanTargets(Sprite sprite, int slot) {
		// A -1 result means none found. A found target overwrites word 2 on every scan, so it
		// follows the nearest one as that changes.
		int target = TargetSeeker.findNearestTarget(sprite, getTargetClass(slot), -1);
		if (target != -1) {
			setTarget(slot, target);
			if (getState(slot) != 1) {
				setState(slot, 1);
				NodeTable.relinkByIndex(sprite.slotIndex, 170);
			}
		} else if (getState(slot) == 1) {
			setState(slot, 2);
			NodeTable.relinkByIndex(sprite.slotIndex, 258);
		}
	}

	public static final int getPendingTarget(int slot) {
		return Sprite.slotValues[slot + 2];
	}

	private static int getTargetClass(int slot) {
		return Sprite.slotValues[slot + 1];
	}

	private static void setTarget(int slot, int value) {
		Sprite.slotValues[slot + 2] = value;
	}

	private static int getState(int slot) {
		return Sprite.slotValues[slot + 3];
	}

	private static void setState(int slot, int value) {
		Sprite.slotValues[slot + 3] = value;
	}
}
