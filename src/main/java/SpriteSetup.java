/**
 * Camera setup from script table entries.
 */
public final class SpriteSetup {

    /**
     * Reads a four-value entry and points the camera at the resolved sprite.
     */
    public static final void setupSprite(Sprite actor, int entryOffset, short[] table) {
        int offset = entryOffset;
        // An entry holds four shorts in order: kind, mode flag, margin flag, target flag.
        short kind = table[offset++];
        short modeFlag = table[offset++];
        short marginFlag = table[offset++];
        short targetFlag = table[offset];
        int node = NodeTable.findSlotFor(kind);
        int spriteSlot = (NodeTable.getNodeId(node));
        int focusSlot = spriteSlot;
        int anchor;
        // Only when the actor's own kind matches may its anchor at key 46 replace the sprite and
        // focus slots; a -1 from the anchor keeps the table default.
        if ((kind == actor.kind) && (anchor = actor.lookupValue(46)) != -1) {
            int t = PositionSlots.getY(anchor);
            if (t != -1) {
                focusSlot = t;
            }
            t = PositionSlots.getX(anchor);
            if (t != -1) {
                spriteSlot = t;
            }
        }
        if (spriteSlot != -1) {
            // The camera's current margins are saved into the target's anchor before any of them
            // change.
            Sprite target = Sprite.getSlot(spriteSlot);
            int targetAnchor = target.lookupValue(46);
            if (targetAnchor != -1) {
                PositionSlots.setY(targetAnchor, Camera.getFocusSpriteId());
                PositionSlots.setX(targetAnchor, Camera.getFollowSpriteId());
            }
            if (marginFlag == 1) {
                Camera.setFocusSpriteId(focusSlot);
            }
            if (targetFlag == 1) {
                Camera.setFollowSpriteId(spriteSlot);
                int x = target.posX;
                int y = target.posY;
                // Mode 1 is set only around setTarget, then put back to 0.
                if (modeFlag == 1) {
                    Camera.setMode(1);
                }
                Camera.setTarget(x, y, 0);
                if (modeFlag == 1) {
                    Camera.setMode(0);
                }
            }
        }
    }
}
