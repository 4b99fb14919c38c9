public final class ModeApplier {

    public static final void applyModeParams(Sprite sprite, int index, short[] flagData)
    {
        short mode = (short)flagData[index];
        index++;
        short lower = (short)flagData[index];
        index++;
        short higher = (short)flagData[index];

        // The node is cleared and flushed before its chain end is set, then reset.
        int targetslot = NodeTable.findNodeIndex(sprite.slotIndex);

        NodeTable.clearNode(targetslot);
        NodeTable.flushNode(targetslot);

        // Modes greater than the distance from 0 to 1024 use lower; all others use higher.
        if (mode>GeometryUtil.getDistance(0, 1024)) NodeTable.setChainEnd(targetslot,lower);
        else                                        NodeTable.setChainEnd(targetslot,higher);

        NodeTable.resetNode(targetslot);
    }
}
