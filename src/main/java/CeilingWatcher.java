/**
 * Watches whether solid map lies above a sprite and signals only when that changes, keeping a 0/1
 * flag at slotValues[gridIndex+1]. Sprites whose posY is 4096 or less are skipped. Otherwise
 * MapManager.collideVertical probes a 512x512 box at 4096, 8192, 12288 and finally 13312 above the
 * sprite, with each sample clamped at 0. The first hit while the flag is 0 relinks node 479 and
 * sets the flag to 1. A full miss while the flag is 1 relinks node 480 and clears it. clearState
 * resets the flag to 0 without relinking.
 */
public final class CeilingWatcher {
    public static final int capacity = Sprite.octCellSize;

    public static final void clearState(int gridIndex) {
        setStreamState(gridIndex, 0);
    }

    public static final void watchCeiling(Sprite sprite, int gridIndex) {
        int spriteX = sprite.posX;
        int spriteY = sprite.posY;

        int dy = spriteY - 4096;
        if (dy <= 0) {
            return;
        }

        if (!MapManager.collideVertical(spriteX, dy, 512, 512, spriteY - 1024)) {
            // Probe further up in steps of 4096, the last probe at 13312.
            boolean done = false;
            int step = 4096;
            while (!done) {
                if (step == 13312) {
                    done = true;
                }

                int sampleY = spriteY - step;
                if (sampleY < 0) {
                    sampleY = 0;
                }

                if (MapManager.collideVertical(spriteX, sampleY, 512, 512, spriteY - 1024)) {
                    if (getStreamState(gridIndex) == 0) {
                        NodeTable.relinkByIndex(sprite.slotIndex, 479);
                        setStreamState(gridIndex, 1);
                    }
                    return;
                }

                step += 4096;
                if (step >= 13312) {
                    step = 13312;
                }
            }
        } else {
            // A hit in the nearest band counts as a hit further up.
            if (getStreamState(gridIndex) == 0) {
                NodeTable.relinkByIndex(sprite.slotIndex, 479);
                setStreamState(gridIndex, 1);
            }
            return;
        }

        if (getStreamState(gridIndex) == 1) {
            NodeTable.relinkByIndex(sprite.slotIndex, 480);
            setStreamState(gridIndex, 0);
        }
    }

    private static int getStreamState(int gridIndex) {
        return Sprite.slotValues[1 + gridIndex];
    }

    private static void setStreamState(int gridIndex, int state) {
        Sprite.slotValues[1 + gridIndex] = state;
    }
}
