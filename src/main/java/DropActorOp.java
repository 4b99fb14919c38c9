public final class DropActorOp {

    public static final void dropActor(Sprite sprite, int param, short[] args) {
        short val = args[param];
        int animFrame,
            nextAnim;

        // The node is cleared and flushed first. It is destroyed when no chain head remains, and
        // reset only when val is nonzero.
        if ((animFrame = NodeTable.findNodeIndex(sprite.slotIndex)) != -1) {
            NodeTable.clearNode(animFrame);
            NodeTable.flushNode(animFrame);
            if ((nextAnim = NodeTable.popChainHead(animFrame)) == -1) {
                NodeTable.destroyNode(animFrame);
            } else if (val != 0) {
                NodeTable.resetNode(animFrame);
            }
        }

    }

}
