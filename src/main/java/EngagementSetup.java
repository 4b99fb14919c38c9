/**
 * Makes this sprite and a sprite it is engaged with face each other by sending each a pair of
 * events. Slot word 1 names a key on this sprite, and that key's value goes to a lookup chosen by
 * the key to find the other sprite's slot index. Events go out only when NodeTable finds that
 * index and the other sprite has no key 23.
 */
public final class EngagementSetup {
   public static final int capacity = Sprite.cellSize;

   public static final void sendFacingEvents(Sprite sprite, int slot) {
      int kind = getKind(slot);
      int value = sprite.lookupValue(kind);
      int otherIndex = -1;
      if (value != -1) {
         switch(kind) {
         case 5:
            otherIndex = UnitCollision.getUnitFieldTwo(value);
            break;
         case 8:
            otherIndex = HitBoxScanner.getFirstHit(value);
            break;
         case 12:
            otherIndex = TargetSeeker.getTimer(value);
            break;
         // Kind 57 only gates on its own key; the other sprite then comes from key 8 through the
         // same hit lookup as kind 8.
         case 57:
            value = sprite.lookupValue(8);
            otherIndex = HitBoxScanner.getFirstHit(value);
         }
      }

      // Key 32 is removed on every call, even when no other sprite is found.
      sprite.removeKey(32);
      if (otherIndex != -1) {
         if (NodeTable.findNodeIndex(otherIndex) != -1) {
            Sprite other;
            if ((other = Sprite.getSlot(otherIndex)).lookupValue(23) == -1) {
               boolean flagged = sprite.flagged;
               boolean otherFlagged = other.flagged;
               int x = sprite.posX;
               int otherX = other.posX;
               int ownEvent;
               int otherEvent;
               // Events 136 and 137 depend on each side's flag and on which sprite is further
               // right; for example, with neither flagged and x < otherX, this sprite gets 137 and
               // the other 136.
               if (flagged) {
                  if (!otherFlagged) {
                     if (0 < otherX - x) {
                        ownEvent = 136;
                        otherEvent = 136;
                     } else {
                        ownEvent = 137;
                        otherEvent = 137;
                     }
                  } else if (0 >= otherX - x) {
                     ownEvent = 137;
                     otherEvent = 136;
                  } else {
                     ownEvent = 136;
                     otherEvent = 137;
                  }
               } else if (otherFlagged) {
                  if (x < otherX) {
                     ownEvent = 137;
                     otherEvent = 137;
                  } else {
                     ownEvent = 136;
                     otherEvent = 136;
                  }
               } else if (x < otherX) {
                  ownEvent = 137;
                  otherEvent = 136;
               } else {
                  ownEvent = 136;
                  otherEvent = 137;
               }

               // Each sprite's follow-up is 139 when its partner got 137 and 138 otherwise, so in
               // the example above this sprite gets 138 and the other 139.
               int ownFollowUp = otherEvent == 137 ? 139 : 138;
               int otherFollowUp = ownEvent == 137 ? 139 : 138;
               NodeTable.relinkByIndex(sprite.slotIndex, ownEvent);
               NodeTable.relinkByIndex(sprite.slotIndex, ownFollowUp);
               NodeTable.relinkByIndex(otherIndex, otherEvent);
               NodeTable.relinkByIndex(otherIndex, otherFollowUp);
            }

         }
      }
   }

   private static int getKind(int slot) {
      return Sprite.slotValues[slot + 1];
   }
}
