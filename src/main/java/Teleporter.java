/**
 * Aligns a sprite with a target found through the slot value after base, and removes its key 0x16
 * on the way. When both of the sprite's measures are nonzero and the target's measure is nonzero,
 * the sprite's x is set from the target's x and those measures in fixed units, and the target's
 * node is relinked with 146.
 */
public final class Teleporter
{
	public static final int capacity;

	public static final void adjustPosition(Sprite argA, int argB)
	{
		int i = argA.getValue(0x43);
		if(i == -1)
		{
			return;
		}

		int j = SpriteOp.getSpriteId(i);
		int k = SpriteSlots.measureB3(j);
		int l = SpriteSlots.measureC3(j);


		int j1 = getAuxValue(argB);
		argA.removeKey(0x16);
		if(k == 0 || l == 0)
		{
			return;
		}

		int i2 = NodeTable.findSlotFor(j1);
		i2 = NodeTable.getNodeId(i2);
		Sprite o = Sprite.getSlot(i2);
		i = o.getValue(0x43);
		if(i == -1)
		{
			return;
		}
		j = SpriteOp.getSpriteId(i);

		int m = SpriteSlots.measureB2(j);
		if(m != 0)
		{
			int b = MapManager.pixelsToFixed(m);
			int k2 = MapManager.pixelsToFixed(k) + (o.posX - o.posX);
			argA.posX = o.posX - (k2 - b);
			int b3 = NodeTable.findNodeIndex(i2);
			NodeTable.relinkNode(b3, 146);
		}
	}

	private static int getAuxValue(int i)
	{
		return Sprite.slotValues[i + 1];
	}

	static 
	{
		capacity = Sprite.halfCellSize;
	}
}
