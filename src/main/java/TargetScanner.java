/**
 * Operation 24 (four words, one parameter at +1, a single unit): looks for the nearest sprite of
 * the class in word 1 and keeps it in word 2 as the pending target that HomingAimer (operation 38)
 * aims at; word 3 is the scan state. Written for the missing class from its callers (EffectTable,
 * HomingAimer) and its neighbours: the search is TargetSeeker.findNearestTarget, the reset is
 * that of TargetSeeker.clearTarget and UnitMover.clearSlot, and, as there, events go out only when
 * the state changes. The events 170 (target found) and 258 (target lost) are the unused pair of
 * the 168-173 / 256-261 family that TargetSeeker, TriggerChecker and BounceState send. A lost
 * target stays pending, so operation 38 always has a sprite to aim at once one was found.
 */
public final class TargetScanner {
	public static final int capacity = Sprite.cellSize;

	public static final void clearState(int slot) {
		setTarget(slot, -1);
		setState(slot, 0);
	}

	public static final void scanTargets(Sprite sprite, int slot) {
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
