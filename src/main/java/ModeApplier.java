/**
 * Reads chance, hit and miss from flagData at index through index+2. It then clears and flushes
 * the sprite's node, sets its chain end to hit or miss by a random draw, and resets the node.
 */
public final class ModeApplier {

    public static final void pickChainEnd(Sprite sprite, int index, short[] flagData)
    {
        // chance is compared with a draw from 0 to 1023, so 0 always selects miss and 1024 or more
        // always selects hit.
        short chance = flagData[index];
        index++;
        short hit = flagData[index];
        index++;
        short miss = flagData[index];

        int targetslot = NodeTable.findNodeIndex(sprite.slotIndex);

        NodeTable.clearNode(targetslot);
        NodeTable.flushNode(targetslot);

        // randomBetween(0, 1024) is a random number from 0 to 1023: hit has odds chance/1024.
        if (chance>GeometryUtil.randomBetween(0, 1024)) NodeTable.setChainEnd(targetslot,hit);
        else                                          NodeTable.setChainEnd(targetslot,miss);

        NodeTable.resetNode(targetslot);
    }
}
