/**
 * Tracks whether a sprite is on screen, using its size from key 0x12 with the width centred on
 * posX and the height above posY. A state in slotValues[base + 3] moves on each update, and
 * nothing happens while slotValues[base + 2] is 0. On screen, state 2 becomes 1, and 0, 3 or 4
 * become 2, with a node acquired if none exists and then relinked with 173. Off screen, 4 becomes
 * 3, and 0, 1 or 2 become 4, relinked with 261. markIdle sets state 0.
 */
public final class OnScreenWatcher
{
	public static final int capacity;

	private static boolean isOnScreen(Sprite argA)
	{
		int j = 0;
		int k = 0;
		int l = argA.posX;
		int i1 = argA.posY;
		int i = argA.lookupValue(0x12);
		if(i != -1)
		{
			j = WordFixer.getFirstWord(i);
			k = WordFixer.getSecondWord(i);
		}
		int j1 = j >> 1;
		boolean flag = Camera.isOnScreen(l - j1, i1 - k, j, k);
		return flag;
	}

	public static final void markIdle(int argA)
	{
		setThirdAux(argA, 0);
	}

	public static final void updateStatus(Sprite argA, int argB)
	{
		int i = getSecondAux(argB);
		if(i == 0)
		{
			return;
		}
		int j = getWatchState(argB);
		boolean flag = isOnScreen(argA);
		if(flag)
		{
			if(j == 2)
			{
				setThirdAux(argB, 1);
				return;
			}
			if(j == 0 || j == 3 || j == 4)
			{
				setThirdAux(argB, 2);
				int i1 = NodeTable.findNodeIndex(argA.slotIndex);
				if(i1 == -1)
				{
					NodeTable.acquireSlot(argA);
				}
				NodeTable.relinkByIndex(argA.slotIndex, 173);
				return;
			}
		}
		else
		{
			if(j == 4)
			{
				setThirdAux(argB, 3);
				return;
			}
			if(j == 0 || j == 1 || j == 2)
			{
				setThirdAux(argB, 4);
				NodeTable.relinkByIndex(argA.slotIndex, 261);
				return;
			}
		}
	}

	public static final int getPaintPriority(int i)
	{
		return Sprite.slotValues[i + 1];
	}

	private static int getSecondAux(int i)
	{
		return Sprite.slotValues[i + 2];
	}

	public static final int getWatchState(int i)
	{
		return Sprite.slotValues[i + 3];
	}

	private static void setThirdAux(int i, int j)
	{
		Sprite.slotValues[i + 3] = j;
	}

	static 
	{
		capacity = Sprite.doubleCellSize;
	}
}
