public final class EntityPositioner {
    /**
     * Reads space[delay] through space[delay + 2] as group, x offset and y offset; delay is used
     * as an index. The sprite is left untouched when no target is found.
     */
    public static final void positionEntity(Sprite sprite, int delay, short[] space) {
        short group = space[delay];
        delay++;
        short relX = space[delay];
        delay++;
        short relY = space[delay];
        int enemy;
        if ((enemy = TargetSeeker.findNearestTarget(sprite, group, -1)) == -1) {
            return;
        }
        Sprite spr = Sprite.getSlot(enemy);
        // -32767 leaves the axis unchanged
        if (relX != -32767) {
            // The x offset is mirrored when the sprite is flagged.
            sprite.posX = spr.posX + (sprite.flagged ? -relX : (int) relX);
        }
        if (relY != -32767) {
            sprite.posY = spr.posY + relY;
        }
        // When Camera.getFollowSpriteId() equals this sprite's slot, it is drawn in camera mode 1
        // and the mode is then put back to 0.
        if (Camera.getFollowSpriteId() == sprite.slotIndex) {
            Camera.setMode(1);
            int layer;
            if ((layer = sprite.lookupValue(0)) != -1) {
                CameraLead.leadCamera(sprite, layer, 0);
            }
            Camera.setMode(0);
        }
    }
}
