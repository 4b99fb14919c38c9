/**
 * Removes the sprite's key 67 entry whenever GeometryUtil.isEnabled returns true.
 */
public final class StateChecker {
    public static final int capacity = Sprite.cellSize;

    public static final void applyFlag(Sprite sprite) {
        if (GeometryUtil.isEnabled()) sprite.deleteKey(67);
    }
}
