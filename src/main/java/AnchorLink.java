/**
 * Operation 26: links the sprite to the anchor that PendulumSwing (operation 27)
 * swings it around, the first sprite of the class in word 1; word 3 keeps the anchor's sprite id.
 */
public final class AnchorLink {
	public static final int capacity = Sprite.cellSize;

	/**
	 * Links the anchor at once: operation 27 is a higher key and so runs before this one in a
	 * frame, and must find an anchor on its first step.
	 */
	public static final void linkAnchor(int slot) {
		setAnchor(slot, findAnchor(slot));
	}

	/**
	 * Follows the anchor class each frame; when no sprite of that class is left, the link ends and
	 * key 26 is removed.
	 */
	public static final void followAnchor(Sprite sprite, int slot) {
		// The anchor is looked up again each frame, taking the class's first sprite.
		int anchor = findAnchor(slot);
		if (anchor == -1) {
			sprite.removeKey(26);
			return;
		}
		setAnchor(slot, anchor);
	}

	/**
	 * Tells the anchor that the sprite has let go, with the detach event of operation 27.
	 */
	public static final void releaseAnchor(int slot) {
		NodeTable.relinkByIndex(getAnchorIndex(slot), 271);
	}

	public static final int getAnchorIndex(int slot) {
		// This is word 3 of the slot; linkAnchor leaves -1 here when no anchor exists.
		return Sprite.slotValues[slot + 3];
	}

	private static int findAnchor(int slot) {
		int node = NodeTable.findSlotFor(Sprite.slotValues[slot + 1]);
		// The node's id is returned, not the slot findSlotFor gave; -1 passes through.
		return node == -1 ? -1 : NodeTable.getNodeId(node);
	}

	private static void setAnchor(int slot, int value) {
		Sprite.slotValues[slot + 3] = value;
	}
}
