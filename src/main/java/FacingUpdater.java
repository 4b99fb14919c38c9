/**
 * Operation 21 (two words, one parameter at +1, five units, no hooks): turns the sprite toward a
 * sprite of the class in word 1. Written for the missing class from its call in EffectTable and
 * its name; the partner is found as Teleporter finds its own (the first node of that class), and a
 * set flag means facing toward smaller x, as in FacingHandler and Mover.
 */
public final class FacingUpdater {
	public static final int capacity = Sprite.cellSize;

	public static final void updateFacing(Sprite sprite, int slot) {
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
