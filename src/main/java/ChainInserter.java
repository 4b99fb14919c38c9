/**
 * When the sprite's slot has a NodeTable node, it clears that node, inserts it into the chain with
 * the value arr[i], then resets it. Otherwise nothing happens.
 */
public final class ChainInserter {
    public static final void insertChainState(Sprite sprite, int i, short[] arr) {
        short value = arr[i];

        int nodeIndex;
        if ((nodeIndex = NodeTable.findNodeIndex(sprite.slotIndex)) != -1) {
            NodeTable.clearNode(nodeIndex);
            NodeTable.insertIntoChain(nodeIndex, value);
            NodeTable.resetNode(nodeIndex);
        }
    }
}
