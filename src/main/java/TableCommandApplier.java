/**
 * Command 87: enables a key on the sprite, the partner of command 89.
 */
public final class TableCommandApplier
{
	/**
	 * data[index] holds the key to enable on the sprite.
	 */
	public static final void applyFromTable(Sprite sprite, int index, short[] data)
	{
		// Only data[index] is read; the rest of the table is left as it is.
		sprite.enable(data[index]);
	}
}
