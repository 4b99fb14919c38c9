/**
 * Holds only a capacity constant equal to Sprite.cellSize.
 */
public final class SlotConstants {
   public static final int capacity = Sprite.cellSize;
}
