public final class HomingAimer
{
	public static final int capacity;

	/**
	 * Spawns a mover at argA aimed at the target's anchor point. Speed is aux B, split along dx and
	 * dy by their length; an anchor point exactly at argA gives a mover at rest.
	 */
	public static final void fireAtTarget(Sprite argA, int argB)
	{
		int i = argA.lookupValue(0x18);
		if(i == -1)
		{
			return;
		}
		i = TargetScanner.getPendingTarget(i);
		// No target has been found yet.
		if(i == -1)
		{
			return;
		}
		Sprite pCurrentSprite = Sprite.getSlot(i);
		i = pCurrentSprite.getValue(0x43);
		if(i == -1)
		{
			return;
		}
		i = SpriteOp.getSpriteId(i);
		int j = SpriteSlots.measureD1(i);
		if(j <= 0)
		{
			return;
		}
		int k = SpriteSlots.measureB1(i);
		int l = SpriteSlots.measureC1(i);
		int i1 = MapManager.pixelsToFixed(k);
		int j1 = MapManager.pixelsToFixed(l);
		int k1 = i1 + pCurrentSprite.posX;
		int l1 = j1 + pCurrentSprite.posY;
		int i2 = argA.posX;
		int j2 = argA.posY;
		int k2 = getAuxA(argB);
		Sprite pNewSprite = Sprite.spawn(k2, i2, j2);

		// Needs a free slot; spawn returns null when the pool is full, and then nothing is fired.
		if(pNewSprite == null)
		{
			return;
		}
		NodeTable.acquireSlot(pNewSprite);
		k2 = pNewSprite.fetchOrLoadValue(4);
		// -1: operation 4 has no free unit, so the shot gets no motion.
		if(k2 == -1)
		{
			return;
		}
		int l2 = k1 - i2;
		int i3 = l1 - j2;
		int j3 = Math.max(FixedMath.length(l2, i3), 1);
		int k3 = getAuxB(argB);
		int l3 = l2 * k3 / j3;
		int i4 = i3 * k3 / j3;
		Mover.setType(k2, 0);
		Mover.setDx(k2, l3);
		Mover.setDy(k2, i4);
		Mover.setFlip(k2, 0);

	}

	public static final void clearAction(Sprite argA)
	{
		argA.removeKey(38);
	}

	private static int getAuxA(int i)
	{
		return Sprite.slotValues[i + 1];
	}

	private static int getAuxB(int i)
	{
		return Sprite.slotValues[i + 2];
	}

	static 
	{
		capacity = Sprite.cellSize;
	}
}
