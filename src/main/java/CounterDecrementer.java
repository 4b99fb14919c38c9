public final class CounterDecrementer {
   public static final int BASE_SLOT = Sprite.cellSize;

   /**
    * Health in slot word 1 can go negative. Key 11 is removed and event 275 fires every time
    * health is at or below zero, including on repeated hits.
    */
   public static final void applyDamage(Sprite sprite, int slot, int damage) {
      int health = getHealth(slot);
      int remaining = health - damage;
      setHealth(slot, remaining);
      if (remaining <= 0) {
         sprite.removeKey(11);
         NodeTable.relinkByIndex(sprite.slotIndex, 275);
      }

   }

   private static int getHealth(int slot) {
      return Sprite.slotValues[slot + 1];
   }

   private static void setHealth(int slot, int value) {
      Sprite.slotValues[slot + 1] = value;
   }
}
