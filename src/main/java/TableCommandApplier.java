/**
 * Command 87. Written for the call in EffectTable; derived from its neighbours: 86 (ItemUser) and
 * 88 (CommandDispatcher) are the key pair enableKey/disableKey, and 89 (StateFromTable) is
 * sprite.disable, so 87 is its partner sprite.enable (GAPS.md ruling 9).
 */
public final class TableCommandApplier
{
	/**
	 * data[index] holds the key to enable on the sprite.
	 */
	public static final void applyFromTable(Sprite sprite, int index, short[] data)
	{
		sprite.enable(data[index]);
	}
}
