/**
 * Operation 21: turns the sprite toward the first sprite of the class in word 1. A set flag means
 * facing toward smaller x.
 */
public final class FacingUpdater {
	public static final int capacity = Sprite.cellSize;

	public static final void updateFacing(Sprite sprite, int slot) {
		// Only the first node of the target class is used; no node leaves the facing unchanged.
		int node = NodeTable.findSlotFor(getTargetClass(slot));
		if (node == -1) {
			return;
		}
		Sprite target = Sprite.getSlot(NodeTable.getNodeId(node));
		// Level with the target, the sprite keeps its facing.
		if (target != sprite && target.posX != sprite.posX) {
			sprite.flagged = target.posX < sprite.posX;
		}
	}

	private static int getTargetClass(int slot) {
		return Sprite.slotValues[slot + 1];
	}
}
