/**
 * Disables the sprite with the one short read from table at offset.
 */
public final class StateFromTable {
   public static final void applyShortState(Sprite sprite, int offset, short[] table) {
      sprite.disable(table[offset]);
   }
}
