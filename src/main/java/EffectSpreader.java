/**
 * Reads four shorts at idx: a command, a link and x/y ranges. It walks the link's path in
 * NodeTable and skips the sprite itself and any sprite that has a value under key 23. Every other
 * sprite strictly within both ranges has its node relinked to cmd + 127.
 */
public final class EffectSpreader
{
    public static final void spreadEffect(Sprite self, int idx, short[] data)
    {
        short cmd = data[idx++];
        short link = data[idx++];
        short dx = data[idx++];
        short dy = data[idx++];
        int startIdx = NodeTable.findSlotFor(link);
        int endIdx = NodeTable.noSlot();
        int selfX = self.posX;
        int selfY = self.posY;
        for (int node = startIdx; node != endIdx; node = NodeTable.nextNodeInPath(link, node))
        {
            int nodeId;
            if ((nodeId = NodeTable.getNodeId(node)) == self.slotIndex)
            { continue; }
            Sprite other;
            if ((other = Sprite.getSlot(nodeId)).lookupValue(23) != -1)
            { continue; }
            int otherX = other.posX;
            int otherY = other.posY;
            int distX = selfX - otherX;
            int distY = selfY - otherY;
            if (FixedMath.abs(distX) < dx && FixedMath.abs(distY) < dy)
            {
                NodeTable.relinkNode(node, cmd + 127);
            }
        }
    }
}
