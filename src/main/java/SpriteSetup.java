/**
 * Camera setup from script table entries.
 */
public final class SpriteSetup {

    /**
     * Reads a four-value entry and points the camera at the resolved sprite.
     */
    public static final void setupSprite(Sprite spawner, int entryOffset, short[] table) {
        int offset = entryOffset;
        // An entry holds four shorts in order: kind, mode flag, margin flag, target flag.
        short kind = table[offset++];
        short modeFlag = table[offset++];
        short marginFlag = table[offset++];
        short targetFlag = table[offset];
        int node = NodeTable.findSlotFor(kind);
        int spriteSlot = (NodeTable.getNodeId(node));
        int tileSlot = spriteSlot;
        int lookup;
        // Only when the spawner's own kind matches may its anchor at key 46 replace the sprite and
        // tile slots; a -1 from the anchor keeps the table default.
        if ((kind == spawner.kind) && (lookup = spawner.lookupValue(46)) != -1) {
            int t = PositionSlots.getY(lookup);
            if (t != -1) {
                tileSlot = t;
            }
            t = PositionSlots.getX(lookup);
            if (t != -1) {
                spriteSlot = t;
            }
        }
        if (spriteSlot != -1) {
            // The camera's current margins are saved into the target's anchor before any of them
            // change.
            Sprite target = Sprite.getSlot(spriteSlot);
            int epSlot2 = target.lookupValue(46);
            if (epSlot2 != -1) {
                PositionSlots.setY(epSlot2, Camera.getMarginY());
                PositionSlots.setX(epSlot2, Camera.getMarginX());
            }
            if (marginFlag == 1) {
                Camera.setMarginY(tileSlot);
            }
            if (targetFlag == 1) {
                Camera.setMarginX(spriteSlot);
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
