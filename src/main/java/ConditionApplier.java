/**
 * Command 104: sends the sprite an event while it holds a key.
 */
public final class ConditionApplier
{
	/**
	 * Reads two shorts: a key and an event. The sprite gets the event only while it holds the key.
	 */
	public static final void applyCondition(Sprite sprite, int index, short[] data)
	{
		short key = data[index++];
		short event = data[index];
		// Events take the same 127 shift as EventSender, so -127 becomes 0.
		if (sprite.lookupValue(key) != -1)
			NodeTable.relinkByIndex(sprite.slotIndex, event + 127);
	}
}
