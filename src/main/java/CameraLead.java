/**
 * Places the camera target ahead of the sprite it follows, with slot words 1 to 5 as parameters.
 * The lead is the sprite's motion velocity (key 4) turned into pixels and scaled by words 3 and 4,
 * plus the camera's own offset scaled by words 1 and 2. Each scale is 10-bit fixed point, so 1024
 * leaves a value unchanged. Flagged sprites mirror the offset horizontally. The summed pixel shift
 * goes back to fixed point and is added to the sprite position before the camera is enabled.
 */
public final class CameraLead {
   public static final int capacity = Sprite.halfCellSize;

   public static final void leadCamera(Sprite sprite, int slot, int delta) {
      // only the sprite the camera is following is handled
      if (Camera.getFollowSpriteId() != sprite.slotIndex) {
         return;
      }

      // Key 4 gives -1 when the sprite has no motion entry; the lead then stays zero and only the
      // scaled offset moves the target.
      int motion = sprite.lookupValue(4);
      int offsetX = Camera.getOffsetX();
      int offsetY = Camera.getOffsetY();
      boolean flagged = sprite.flagged;
      int leadX = 0;
      int leadY = 0;
      if (motion != -1) {
         int velX = Mover.getDx(motion);
         int velY = Mover.getDy(motion);
         leadX = MapManager.fixedToPixels(velX);
         leadY = MapManager.fixedToPixels(velY);
         if (flagged && Mover.getFlip(motion) == 1) {
            leadX = -leadX;
         }
      }

      if (flagged) {
         offsetX = -offsetX;
      }

      // Example: leadX 8 with scale 512 gives 8 * 512 >> 10 = 4 pixels, and an offset of 10 with
      // scale 1024 adds 10, so shiftX is 14.
      int shiftX = (leadX * getScaleX(slot) >> 10) + (offsetX * getOffsetScaleX(slot) >> 10);
      int shiftY = (leadY * getScaleY(slot) >> 10) + (offsetY * getOffsetScaleY(slot) >> 10);
      // A snap word of 1 snaps only this move; snap mode is reset to 0 straight after it.
      if (getSnap(slot) == 1) {
         Camera.setMode(1);
      }

      Camera.setTarget(sprite.posX + MapManager.pixelsToFixed(shiftX), sprite.posY + MapManager.pixelsToFixed(shiftY), 0);
      Camera.setMode(0);
      Camera.enable();
   }

   private static int getOffsetScaleX(int slot) {
      return Sprite.slotValues[slot + 1];
   }

   private static int getOffsetScaleY(int slot) {
      return Sprite.slotValues[slot + 2];
   }

   private static int getScaleX(int slot) {
      return Sprite.slotValues[slot + 3];
   }

   private static int getScaleY(int slot) {
      return Sprite.slotValues[slot + 4];
   }

   private static int getSnap(int slot) {
      return Sprite.slotValues[slot + 5];
   }
}
