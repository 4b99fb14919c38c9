/**
 * Stores a screen position for the sprite in slotValues at gridIndex+1 and +2, based on the
 * OnScreenWatcher state found under key 30. State 2 only relinks node 321. States 3 and 4 (4 also
 * relinks 322) store the sprite's pixel position relative to the view. In state 3 the sprite is
 * instead projected, along its angle from the centre of a screen area reduced by the sprite's size
 * (10x10 unless key 18 gives one), onto a circle around that centre. The result is clamped to the
 * screen, and the angle, in degrees times 1024, is written to key 3's slot. Other states, or a
 * missing key, leave the stored values unchanged.
 */
public final class KnockbackHandler {
    public static final int capacity = Sprite.cellSize;

    public static final void handleKnockback(Sprite sprite, int gridIndex) {
        int keyIndex = sprite.lookupValue(30);
        if (keyIndex != -1) {
            int state = OnScreenWatcher.getWatchState(keyIndex);
            switch (state) {
                case 2:
                    NodeTable.relinkByIndex(sprite.slotIndex, 321);
                    break;
                case 4:
                case 3:
                    if (state == 4) {
                        NodeTable.relinkByIndex(sprite.slotIndex, 322);
                    }

                    int worldX = sprite.posX;
                    int worldY = sprite.posY;
                    int screenX = MapManager.fixedToPixels(worldX) - Camera.getViewX();
                    int screenY = MapManager.fixedToPixels(worldY) - Camera.getViewY();

                    int followIndex = sprite.lookupValue(30);
                    if (followIndex != -1 && OnScreenWatcher.getWatchState(followIndex) == 3) {
                        int spriteWidth = 10;
                        int spriteHeight = 10;
                        int sizeIndex = sprite.lookupValue(18);
                        if (sizeIndex != -1) {
                            spriteWidth = MapManager.fixedToPixels(WordFixer.getFirstWord(sizeIndex));
                            spriteHeight = MapManager.fixedToPixels(WordFixer.getSecondWord(sizeIndex));
                        }

                        int maxX = Camera.getScreenWidth() - (spriteWidth >> 1);
                        int maxY = Camera.getScreenHeight() - spriteHeight;
                        int limitWidth = maxX - (spriteWidth >> 1) >> 1;
                        int limitHeight = maxY - 0 >> 1;
                        int sourceYRel = screenY - (spriteHeight >> 1);
                        int sourceXRel = screenX - limitWidth;
                        int targetYRel = -(sourceYRel - limitHeight);

                        // The angle comes from sin applied to the normalised vertical component,
                        // with 1024 as 1.0 and degrees scaled by 1024. At the centre itself the
                        // length is 0 and the angle 0.
                        int angle = FixedMath.asin((targetYRel << 10) / Math.max(1, FixedMath.length(sourceXRel, targetYRel)));
                        if (angle < 0) {
                            angle += 368640; // 360 * 1024
                        }
                        if (sourceXRel < 0) {
                            if (angle < 184320) { // 180 * 1024
                                angle = 184320 - angle;
                            } else {
                                angle = 552960 - angle; // 540 * 1024
                            }
                        }
                        int bindIndex = sprite.lookupValue(3);
                        if (bindIndex != -1) {
                            CounterUtil.setSlot(bindIndex, angle);
                        }

                        int radius = FixedMath.length(limitWidth, limitHeight);
                        int targetScreenX = limitWidth + (radius * FixedMath.cos(angle) >> 10);
                        int targetScreenY = limitHeight - (radius * FixedMath.sinRaw(angle) >> 10);
                        targetScreenX = FixedMath.clamp(targetScreenX, spriteWidth >> 1, maxX);
                        targetScreenY = FixedMath.clamp(targetScreenY, 0, maxY);
                        screenX = targetScreenX;
                        screenY = spriteHeight + (targetScreenY);
                    }

                    setKnockX(gridIndex, screenX);
                    setKnockY(gridIndex, screenY);
                    break;
            }
        }
    }

    public static final int getKnockX(int gridIndex) {
        return Sprite.slotValues[1 + gridIndex];
    }

    private static void setKnockX(int gridIndex, int value) {
        Sprite.slotValues[1 + gridIndex] = value;
    }

    public static final int getKnockY(int gridIndex) {
        return Sprite.slotValues[2 + gridIndex];
    }

    private static void setKnockY(int gridIndex, int value) {
        Sprite.slotValues[2 + gridIndex] = value;
    }
}
