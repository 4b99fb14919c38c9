/**
 * Keeps a per-entry link in Sprite.slotValues at entryIndex + 3, chosen from the NodeTable list
 * found for the value at entryIndex + 1. relinkEntry walks that list to the node whose id equals
 * the current link, then moves the link to the node after or before it. unlinkEntry sets the link
 * to -1. linkIfDetached fills only a link that is -1, using the list head.
 */
public final class EntityLinkOps {
	public static final int capacity = Sprite.cellSize;

	public static void relinkEntry(int entryIndex, boolean after, boolean fallback) {
		int prev = getPrevLink(entryIndex);
		int next = getNextLink(entryIndex);
		int listHead = NodeTable.findSlotFor(next);
		int nil = NodeTable.noSlot();

		int prevCandidate = -1;
		int nextCandidate = listHead;
		// prevCandidate trails one node behind the walk; if no id matches, nextCandidate stays at
		// listHead and prevCandidate ends at the last node.
		for(int node = listHead; node != nil; node = NodeTable.nextNodeInPath(next, node)) {
			int id = NodeTable.getNodeId(node);
			if(id == prev) {
				nextCandidate = NodeTable.nextNodeInPath(next, node);
				break;
			}
			prevCandidate = node;
		}

		int target = after ? nextCandidate : prevCandidate;
		if(fallback && target == -1) {
			if(after) {
				target = listHead;
			} else {
				int last = -1;
				for(int node = listHead; node != nil; node = NodeTable.nextNodeInPath(next, node)) {
					last = node;
				}
				target = last;
			}
		}
		// A target of -1 (an empty list, or no node before the match without fallback) leaves the
		// link at -1.
		setPrevLink(entryIndex, target == -1 ? -1 : NodeTable.getNodeId(target));
	}

	public static final void unlinkEntry(int entryIndex) {
		setPrevLink(entryIndex, -1);
	}

	public static final void linkIfDetached(int entryIndex) {
		if(getPrevLink(entryIndex) != -1) {
			return;
		}
		int nextLink = getNextLink(entryIndex);
		int head = NodeTable.findSlotFor(nextLink);
		if(head == -1) {
			return;
		}
		setPrevLink(entryIndex, NodeTable.getNodeId(head));
	}

	public static final int getNextLink(int entryIndex) {
		return Sprite.slotValues[entryIndex + 1];
	}

	public static final int getPrevLink(int entryIndex) {
		return Sprite.slotValues[entryIndex + 3];
	}

	public static final void setPrevLink(int entryIndex, int value) {
		Sprite.slotValues[entryIndex + 3] = value;
	}
}
