/**
 * Tracks whether the ground ends just ahead of or behind a sprite and sends an event when that
 * reading changes. Three MapManager.collideVertical probes from y to y + 1024, at the sprite's x
 * and one 1024 step to each side, find the edges, and the flag decides which side is ahead. The
 * last reading stays in slot word 3 as 1 to 4, and resetLedgeState sets it to 0 so that the next
 * senseLedges call sends an event.
 */
public final class LedgeSensor {
   public static final int capacity = Sprite.doubleCellSize;

   public static final void resetLedgeState(int slot) {
      setFacing(slot, 0);
   }

   public static final void senseLedges(Sprite sprite, int slot) {
      int x = sprite.posX;
      int y = sprite.posY;
      boolean flagged = sprite.flagged;
      boolean edgeAhead = false;
      boolean edgeBehind = false;
      int aheadX = flagged ? x - 1024 : x + 1024;
      int behindX = flagged ? x + 1024 : x - 1024;
      boolean groundHere = MapManager.collideVertical(x, y, 1024, 1024, y + 1024);
      boolean groundAhead = MapManager.collideVertical(aheadX, y, 1024, 1024, y + 1024);
      boolean groundBehind = MapManager.collideVertical(behindX, y, 1024, 1024, y + 1024);
      if (groundHere && !groundAhead) {
         edgeAhead = true;
      }

      if (groundHere && !groundBehind) {
         edgeBehind = true;
      }

      int facing = getFacing(slot);
      boolean changed = false;
      short index = sprite.slotIndex;
      // States 1 and 3 block each other, as do 2 and 4, and changed lets at most one event out per
      // call; from 0, an edge ahead gives state 1 and event 317.
      if (facing != 1 && facing != 3 && edgeAhead) {
         setFacing(slot, 1);
         NodeTable.relinkByIndex(index, 317);
         changed = true;
      }

      if (facing != 2 && facing != 4 && !edgeAhead && !changed) {
         setFacing(slot, 2);
         NodeTable.relinkByIndex(index, 318);
         changed = true;
      }

      if (facing != 3 && facing != 1 && edgeBehind && !changed) {
         setFacing(slot, 3);
         NodeTable.relinkByIndex(index, 319);
         changed = true;
      }

      if (facing != 4 && facing != 2 && !edgeBehind && !changed) {
         setFacing(slot, 4);
         NodeTable.relinkByIndex(index, 320);
      }

   }

   private static int getFacing(int slot) {
      return Sprite.slotValues[slot + 3];
   }

   private static void setFacing(int slot, int value) {
      Sprite.slotValues[slot + 3] = value;
   }
}
