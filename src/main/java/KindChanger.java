/**
 * Reassigns the node found for the sprite's slot to the argument at param.
 */
public final class KindChanger {

    public static final void changeKind(Sprite sprite, int param, short[] args) {
        short value = args[param];
        NodeTable.reassignNode(NodeTable.findNodeIndex(sprite.slotIndex), value);
    }

}
