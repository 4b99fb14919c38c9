public final class ActionReset
{
	/**
	 * Removes key 43 from every sprite with a node, after resetting the controller.
	 */
	public static final void clearPending()
	{
		SlotController.reset();
		for(int i = 0; i < NodeTable.getNodeCount(); i++)
		{
			int i1 = NodeTable.getNodeId(i);
			Sprite pCurrentSprite = Sprite.getSlot(i1);
			int idx = pCurrentSprite.lookupValue(43);
			if(idx != -1)
			{
				pCurrentSprite.removeKey(43);
			}
		}
	}
}
