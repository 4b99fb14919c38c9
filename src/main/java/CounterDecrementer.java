public final class CounterDecrementer {
   public static final int capacity = Sprite.cellSize;

   /**
    * The counter in slot word 1 counts down by elapsed and can go negative. Key 11 is removed
    * and event 275 fires whenever it is at or below zero.
    */
   public static final void countDown(Sprite sprite, int slot, int elapsed) {
      int counter = getCounter(slot);
      int remaining = counter - elapsed;
      setCounter(slot, remaining);
      if (remaining <= 0) {
         sprite.removeKey(11);
         NodeTable.relinkByIndex(sprite.slotIndex, 275);
      }

   }

   private static int getCounter(int slot) {
      return Sprite.slotValues[slot + 1];
   }

   private static void setCounter(int slot, int value) {
      Sprite.slotValues[slot + 1] = value;
   }
}
