public final class ApplyEffectOpA {

    /**
     * Moves this sprite's node to the value args[param].
     */
    public static final void applyEffectToSlot(Sprite sprite, int param, short[] args) {
        short value = args[param];
        NodeTable.reassignNode(NodeTable.findNodeIndex(sprite.slotIndex), value);
    }

}
