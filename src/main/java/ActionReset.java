/**
 * Resets SlotController, then removes key 43 from the sprite of every NodeTable node that holds
 * it.
 */
public final class ActionReset
{
	public static final void stopAllTracks()
	{
		SlotController.reset();
		for(int i = 0; i < NodeTable.getNodeCount(); i++)
		{
			int nodeId = NodeTable.getNodeId(i);
			Sprite sprite = Sprite.getSlot(nodeId);
			int idx = sprite.lookupValue(43);
			if(idx != -1)
			{
				sprite.removeKey(43);
			}
		}
	}
}
