/**
 * Command 120. Written for the call in EffectTable; derived from command 119 (Notifier), whose
 * loop it repeats. 119 hides every sprite of a kind and nothing else clears Sprite.hidden except
 * a release, so 120 shows them again, like the set/clear pairs 102/103 and 121/122.
 */
public final class TypeFilter
{
	public static final void clearMatchingLinks(int i, short[] arr)
	{
		short value = arr[i];
		int slotCount = Sprite.getSlotCount();
		for (int k = 0; k < slotCount; k++)
		{
			Sprite sprite = Sprite.getSlot(k);
			short kind;
			// Shows every sprite whose kind descends from arr[i]; sprites of kind -1 are skipped.
			if ((kind = sprite.kind) != -1 && AgData.isAncestor(kind, value))
				sprite.hidden = false;
		}
	}
}
