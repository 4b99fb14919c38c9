public final class EntityCleaner {
    /**
     * Evaluated once, when the class is initialized, from Sprite.cellSize.
     */
    public static final int baseIndex = Sprite.cellSize;

    public static final void removeEntity(Sprite sprite) {
        int n;
        if ((n = sprite.lookupValue(41)) != -1 && n == -1) {
            int id = NodeTable.getNodeId(NodeTable.findSlotFor(EntityLinkOps.getPrevLink(n)));
            EntityLinkOps.setPrevLink(n, id);
            NodeTable.relinkByIndex(id, 404);
        }
    }
}
