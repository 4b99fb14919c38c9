/**
 * Spawns a sprite from five table shorts: type, tile x and y shifted left by 10, a direction where
 * -1 sets flagged, and a switch that rescales the position to the screen. It then registers the
 * sprite's slot and drops it to the hit y on a collision within 1024 below.
 */
public final class UnitSpawner {
   public static final void spawnUnit(int offset, short[] table) {
      short type = table[offset++];
      short tileX = table[offset++];
      short tileY = table[offset++];
      short direction = table[offset++];
      short screenRelative = table[offset];
      int x = tileX << 10;
      int y = tileY << 10;
      if (screenRelative == 1) {
         x = MapManager.scaleForScreenWidth(x);
         y = MapManager.scaleForScreenHeight(y);
      }

      Sprite sprite;
      (sprite = Sprite.spawn(type, x, y)).flagged = direction == -1;
      NodeTable.acquireSlot(sprite);
      if (MapManager.collideSprite(x, y, 1024, 1024, x, y + 1024)) {
         sprite.posY = MapManager.getHitY();
      }

   }
}
