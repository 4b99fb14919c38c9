/**
 * Command 120: shows again the sprites of a kind that command 119 (KindHider) hid.
 */
public final class KindShower
{
	/**
	 * Every match gets hidden false, even one never hidden; alive and drawable are left untouched.
	 */
	public static final void showKind(int offset, short[] table)
	{
		short value = table[offset];
		int slotCount = Sprite.getSlotCount();
		for (int k = 0; k < slotCount; k++)
		{
			Sprite sprite = Sprite.getSlot(k);
			short kind;
			// Shows every sprite whose kind descends from value; sprites of kind -1 are skipped.
			if ((kind = sprite.kind) != -1 && AgData.isAncestor(kind, value))
				sprite.hidden = false;
		}
	}
}
