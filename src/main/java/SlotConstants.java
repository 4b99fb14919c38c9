public final class SlotConstants {
   public static final int BASE_SLOT = Sprite.cellSize;
}
