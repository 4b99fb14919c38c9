/**
 * Detaches the node bound to a sprite's slot. The node is cleared and flushed, then destroyed when
 * popChainHead returns -1, or reset when the argument is nonzero.
 */
public final class DropActorOp {

    public static final void dropActor(Sprite sprite, int param, short[] args) {
        short val = args[param];
        int node,
            poppedHead;

        if ((node = NodeTable.findNodeIndex(sprite.slotIndex)) != -1) {
            NodeTable.clearNode(node);
            NodeTable.flushNode(node);
            if ((poppedHead = NodeTable.popChainHead(node)) == -1) {
                NodeTable.destroyNode(node);
            } else if (val != 0) {
                NodeTable.resetNode(node);
            }
        }

    }

}
