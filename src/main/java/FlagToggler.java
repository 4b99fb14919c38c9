/**
 * Inverts the sprite's flagged field, which UnitMover reads as facing direction.
 */
public final class FlagToggler
{
    public static final void toggleFlag(Sprite s)
    {
        s.flagged = !s.flagged;
    }
}
