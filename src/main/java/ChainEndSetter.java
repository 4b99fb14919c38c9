/**
 * When the sprite's slot has a node, it is cleared, flushed, given frames[index] as its chain end,
 * then reset, in that order.
 */
public final class ChainEndSetter
{
	public static final void setChainEnd(Sprite sprite, int index, short frames[])
	{
		short frame = frames[index];
		int nodeId = NodeTable.findNodeIndex(sprite.slotIndex);
		if(nodeId != -1)
		{
			NodeTable.clearNode(nodeId);
			NodeTable.flushNode(nodeId);
			NodeTable.setChainEnd(nodeId, frame);
			NodeTable.resetNode(nodeId);
		}
	}
}
