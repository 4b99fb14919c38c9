public final class FrameSetter
{
	public static final void applyShortFrame(Sprite argA, int argB, short frames[])
	{
		// Reinitializes the sprite's node to end at the chosen frame; nothing happens without a
		// node.
		short frame = frames[argB];
		int nodeId = NodeTable.findNodeIndex(argA.slotIndex);
		if(nodeId != -1)
		{
			NodeTable.clearNode(nodeId);
			NodeTable.flushNode(nodeId);
			NodeTable.setChainEnd(nodeId, frame);
			NodeTable.resetNode(nodeId);
		}
	}
}
