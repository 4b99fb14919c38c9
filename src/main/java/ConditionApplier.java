/**
 * Command 104. Written for the call in EffectTable; the body could not be read from any caller,
 * so it is the plainest conditional its neighbours use: commands 84 (ComboHandler), 105
 * (FlagApplier), 123 (TriggerHandler) and 124 (PriorityOp) act only when the sprite holds a key,
 * and command 83 (SpeedCommand) sends the sprite an event given as a short plus 127.
 */
public final class ConditionApplier
{
	/**
	 * Reads two shorts: a key and an event. The sprite gets the event only while it holds the key.
	 */
	public static final void applyCondition(Sprite sprite, int P, short[] data)
	{
		short key = data[P++];
		short event = data[P];
		if (sprite.lookupValue(key) != -1)
			NodeTable.relinkByIndex(sprite.slotIndex, event + 127);
	}
}
