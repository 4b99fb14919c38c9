public final class RelationUpdater {
	public static final int capacity = Sprite.cellSize;

	public static final void propagateLinks(Sprite entity, int entryIndex) {
		int kind = readKind(entryIndex);
		int listHead = NodeTable.findSlotFor(kind);
		int nil = NodeTable.noSlot();
		for(int node = listHead; node != nil; node = NodeTable.nextNodeInPath(kind, node)) {
			int id = NodeTable.getNodeId(node);
			Sprite linked = Sprite.getSlot(id);
			int linkEntry = linked.lookupValue('\u0001');
			if(linkEntry != -1) {
				LinkedMover.setRunFlag(linkEntry, 1);
				int targetId = LinkedMover.getLinkIndex(linkEntry);
				if(targetId != -1 && targetId == entity.slotIndex) {
					Sprite targetEntity = Sprite.getSlot(targetId);
					int lineEntry = targetEntity.lookupValue(')');
					if(lineEntry != -1) {
						int anchorEntry = EntityLinkOps.getPrevLink(lineEntry);
						if(anchorEntry != -1) {
							Sprite anchor = Sprite.getSlot(anchorEntry);
							int anchorX = anchor.posX;
							int anchorY = anchor.posY;
							int boxEntry = anchor.lookupValue(18);
							if(boxEntry != -1) {
								int boxH = WordFixer.getSecondWord(boxEntry);
								anchorY -= boxH >> 1;
							}
							linked.posX = anchorX + LinkedMover.getX(linkEntry);
							linked.posY = anchorY;
						}
					}
				}
			}
		}
	}

	private static int readKind(int entryIndex) { return Sprite.slotValues[entryIndex + 1]; }
}
