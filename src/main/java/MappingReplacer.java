/**
 * Passes the two shorts at offset in table to NodeTable.replaceMapping for the sprite.
 */
public final class MappingReplacer {
   public static final void replaceMapping(Sprite sprite, int offset, short[] table) {
      short first = table[offset++];
      short second = table[offset];
      NodeTable.replaceMapping(sprite.slotIndex, first, second);
   }
}
