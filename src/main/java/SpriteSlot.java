/**
 * Per-sprite behaviour whose state lives in Sprite.slotValues at gridIndex+1 to gridIndex+5:
 * anchor X, anchor Y, position X, position Y and a dialog id. The position stays as authored for
 * a 240x320 screen and is scaled to the real one where it is used.
 */
public final class SpriteSlot {
    public static final int capacity = Sprite.doubleCellSize;

    /**
     * Resets the marker under key 34 if the dialog text no longer fits at the anchor.
     */
    public static final void render(Sprite sprite, int gridIndex) {
        int centerX = getAnchorX(gridIndex);
        int centerY = getAnchorY(gridIndex);
        // Anchors are percentages of the screen size. For example, 50 on a 240-wide screen gives
        // 120.
        int anchorPixelX = (Camera.getScreenWidth() * centerX) / 100;
        int anchorPixelY = (Camera.getScreenHeight() * centerY) / 100;
        int dialogId = getScreenX(gridIndex);

        boolean visible = TextPanel.showsLastLine(dialogId, 0, anchorPixelX, anchorPixelY);
        if (!visible) {
            // The marker is reset only when the sprite has one (a key of -1 means absent).
            int targetKey = sprite.fetchOrLoadValue(34);
            if (targetKey != -1) {
                TimerSlots.setState(targetKey, -1);
                TimerSlots.setCount(targetKey, 0);
                TimerSlots.setLimit(targetKey, 0);
                TimerSlots.setPage(targetKey, 0);
                NodeTable.relinkByIndex(sprite.slotIndex, 525);
            }
        }

        int cameraKey = sprite.getValue(62);
        if (cameraKey != -1) {
            EntityAttributes.setCount(cameraKey, 0);
        }
    }

    /**
     * Links the sprite's marker on first setup and places the camera entity under key 62 at the
     * slot's anchor and position.
     */
    public static final void setupSprite(Sprite sprite, int gridIndex) {
        int markerKey = sprite.lookupValue(34);
        if (markerKey != -1) {
            int focusKey = TimerSlots.getState(markerKey);
            if (focusKey == -1) {
                // Relinks only when the marker is not yet linked, so repeated setup does not
                // relink again.
                TimerSlots.setState(markerKey, 0);
                NodeTable.relinkByIndex(sprite.slotIndex, 525);
            }
        }

        int cameraKey = sprite.getValue(62);
        if (cameraKey != -1) {
            EntityAttributes.setPosX(cameraKey, getScreenX(gridIndex));
            int centerX = getAnchorX(gridIndex);
            int centerY = getAnchorY(gridIndex);
            int anchorPixelX = (Camera.getScreenWidth() * centerX) / 100;
            int anchorPixelY = (Camera.getScreenHeight() * centerY) / 100;
            EntityAttributes.setFlags(cameraKey, anchorPixelX);
            EntityAttributes.setColor(cameraKey, anchorPixelY);
            // The X offset is measured from the screen centre, so the slot X is added to half the
            // screen width.
            // Positions are authored for a 240x320 screen and scaled to the real one. For example,
            // X 120 on a 480-wide screen becomes 240.
            EntityAttributes.setOffsetX(cameraKey, getPosX(gridIndex) * Camera.getScreenWidth() / 240 + (Camera.getScreenWidth() >> 1));
            EntityAttributes.setOffsetY(cameraKey, getPosY(gridIndex) * Camera.getScreenHeight() / 320 + anchorPixelY);
            EntityAttributes.setPosY(cameraKey, 0);
            EntityAttributes.setWidth(cameraKey, 1);
            EntityAttributes.setHeight(cameraKey, 16);
        }
    }

    public static final void releaseSprite(Sprite sprite, int gridIndex) {
        sprite.removeKey(34);
    }

    private static int getAnchorX(int gridIndex) {
        return Sprite.slotValues[1 + gridIndex];
    }

    private static int getAnchorY(int gridIndex) {
        return Sprite.slotValues[2 + gridIndex];
    }

    private static int getPosX(int gridIndex) {
        return Sprite.slotValues[3 + gridIndex];
    }

    private static int getPosY(int gridIndex) {
        return Sprite.slotValues[4 + gridIndex];
    }

    /**
     * Reads the value that render and setupSprite use as the dialog id.
     */
    public static final int getScreenX(int gridIndex) {
        return Sprite.slotValues[5 + gridIndex];
    }

    public static final void setScreenX(int gridIndex, int value) {
        Sprite.slotValues[5 + gridIndex] = value;
    }
}
