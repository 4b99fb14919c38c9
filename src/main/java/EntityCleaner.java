public final class EntityCleaner {
    /**
     * Evaluated once, when the class is initialized, from Sprite.cellSize.
     */
    public static final int capacity = Sprite.cellSize;

    /**
     * Links a detached key-41 entry to the head of its list and sends that node 404; an empty list
     * leaves it detached.
     */
    public static final void linkToListHead(Sprite sprite) {
        int n, head;
        if ((n = sprite.lookupValue(41)) != -1 && EntityLinkOps.getPrevLink(n) == -1
                && (head = NodeTable.findSlotFor(EntityLinkOps.getNextLink(n))) != -1) {
            int id = NodeTable.getNodeId(head);
            EntityLinkOps.setPrevLink(n, id);
            NodeTable.relinkByIndex(id, 404);
        }
    }
}
