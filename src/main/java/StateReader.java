/**
 * Reads Sprite.slotValues by index; capacity mirrors Sprite.quadCellSize.
 */
public final class StateReader
{
    public static final int capacity = Sprite.quadCellSize;

    public static final int readState(int idx)
    {
        return Sprite.slotValues[idx];
    }
}
