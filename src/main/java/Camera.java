/*
 * Keeps a pixel view over the tile map, eases it toward a clamped target, and caches the map in an
 * off-screen buffer that is used as a wrapping ring of tiles. setViewSize must run first: it sizes
 * and creates the buffer, then calls resetView. setTarget and clampTarget store the target; each
 * updateView call moves the view toward it and, when the view enters a new tile, redraws only the
 * newly exposed rows and columns through MapManager.drawMap. drawView then copies the buffer to
 * the screen in up to four pieces, using the wrap position and the sub-tile offset to put the ring
 * back in order. Nothing is drawn, and isOnScreen reports false, until enable sets dirty.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Camera {
    /**
     * When 1, clampTarget jumps the view straight to the new target and redraws; any other value
     * leaves updateView to ease toward it.
     */
    public static int followMode = 0;
    // -1 means none (SpriteSetup, GameControl.pauseGame); LevelManager resets them on level load.
    public static int followSpriteId = -1;
    public static int focusSpriteId = -1;

    // Scroll easing control (larger = faster/no easing).
    public static int easeLimit = 16;

    // Current view position (pixels).
    public static int viewX = 0;
    public static int viewY = 0;
    // Last requested target (pixels, top-left).
    public static int targetX = 0;
    public static int targetY = 0;

    /**
     * Requested view size in pixels; the buffer is sized from it.
     */
    public static int viewWidth;
    public static int viewHeight;
    /**
     * Buffer size in pixels, always a whole number of tiles that is at least one tile larger than
     * the view.
     */
    public static int bufferWidth;
    public static int bufferHeight;
    /**
     * Buffer size in tiles; these are the ring's wrap lengths.
     */
    public static int tilesAcross;
    public static int tilesDown;
    public static int tileCount;

    public static int noCollisionMask = -1;

    public static int tileXOffsets[];
    public static int tileYOffsets[];
    /**
     * Pixel offset of the view inside its top-left tile; drawView shifts the buffer left and up by
     * this amount.
     */
    public static int subX;
    public static int subY;
    /**
     * Map tile that holds the view's top-left corner.
     */
    public static int tileX;
    public static int tileY;
    /**
     * Pixel position in the buffer where tile (tileX, tileY) is drawn, that is the wrap column and
     * row times the tile scale.
     */
    public static int wrapDX;
    public static int wrapDY;
    /**
     * The same wrap position counted in tiles.
     */
    public static int wrapTilesX;
    public static int wrapTilesY;
    /**
     * Tile position at the previous updateView; resetView sets it one full buffer away so that the
     * next forced update redraws the whole buffer.
     */
    public static int lastTileX;
    public static int lastTileY;

    public static Image buffer;
    public static Graphics bufferGraphics;
    /**
     * Set only by enable and cleared by resetView; drawView and overlapsScreen do nothing while it
     * is false.
     */
    public static boolean dirty = false;

    /**
     * The buffer holds one extra tile, plus one more when the view is not a whole number of tiles,
     * so a view with any sub-tile offset stays covered. With scale 16, a 240 view gives 256 (16
     * tiles), and a 250 view gives 240+16+16 = 272 (17 tiles).
     */
    public static void setViewSize(int viewW, int viewH) {
        viewWidth = viewW;
        viewHeight = viewH;
        bufferWidth = (viewWidth / MapManager.scale) * MapManager.scale + MapManager.scale;
        if (viewWidth % MapManager.scale != 0)
            bufferWidth += MapManager.scale;
        bufferHeight = (viewHeight / MapManager.scale) * MapManager.scale + MapManager.scale;
        if (viewHeight % MapManager.scale != 0)
            bufferHeight += MapManager.scale;
        tilesAcross = bufferWidth / MapManager.scale;
        tilesDown = bufferHeight / MapManager.scale;
        // Each call creates a new buffer, so the cached map is lost and must be redrawn.
        buffer = Image.createImage(bufferWidth, bufferHeight);
        bufferGraphics = buffer.getGraphics();
        resetView();
    }

    /**
     * After a reset, viewX equals targetX, so only updateView(true) redraws. The delta from
     * lastTileX is then exactly tilesAcross, which takes the full-redraw branch.
     */
    public static void resetView() {
        viewX = 0;
        viewY = 0;
        targetX = 0;
        targetY = 0;
        dirty = false;
        lastTileX = -tilesAcross;
        lastTileY = -tilesDown;
        for (int index = 0; index < tileCount; index++) {
            tileXOffsets[index] = 1024;
            tileYOffsets[index] = 1024;
        }
    }

    /**
     * With mode 1 the position is an offset added to the current target; otherwise it is the
     * point to centre on.
     */
    public static final void setTarget(int gameX, int gameY, int mode) {
        // Game coordinates are fixed point; clampTarget works in pixels.
        int pixelX = MapManager.fixedToPixels(gameX);
        int pixelY = MapManager.fixedToPixels(gameY);
        clampTarget(pixelX, pixelY, mode);
    }

    /**
     * The upper bound is applied before the lower one, so on a map narrower than the view the
     * result is 0. Example with map 480 and view 240 (maxX 239): centring on 100 gives 100-120 =
     * -20, clamped to 0; centring on 400 gives 280, clamped to 239.
     */
    private static void clampTarget(int desiredX, int desiredY, int mode) {
        if (mode == 1) {
            desiredX += targetX;
            desiredY += targetY;
        } else {
            desiredX -= viewWidth >> 1;
            desiredY -= viewHeight >> 1;
        }

        int maxX = MapManager.pixelWidth - viewWidth - 1;
        int maxY = MapManager.pixelHeight - viewHeight - 1;
        if (desiredX > maxX) {
            desiredX = maxX;
        }
        if (desiredX < 0) {
            desiredX = 0;
        }
        if (desiredY > maxY) {
            desiredY = maxY;
        }
        if (desiredY < 0) {
            desiredY = 0;
        }

        targetX = desiredX;
        targetY = desiredY;

        if (followMode == 1) {
            viewX = targetX;
            viewY = targetY;
            updateView(true);
        }
    }

    /**
     * The force argument requests a recompute; the method also runs whenever the view has moved
     * toward the target.
     */
    public static void updateView(boolean force) {
        // Each axis takes one easing step per call; any movement forces the buffer update below
        // even when force is false.
        if (viewX != targetX) {
            viewX = approach(viewX, targetX);
            force = true;
        }
        if (viewY != targetY) {
            viewY = approach(viewY, targetY);
            force = true;
        }
        if (!force) {
            return;
        }
        // The view is clamped to be non-negative, so % and / split it cleanly into a tile index
        // and a pixel remainder.
        subX = viewX % MapManager.scale;
        subY = viewY % MapManager.scale;
        tileX = viewX / MapManager.scale;
        tileY = viewY / MapManager.scale;
        int deltaTileX = tileX - lastTileX;
        int deltaTileY = tileY - lastTileY;
        // Within the same tile, only subX and subY change and the buffer is reused as it is.
        if (deltaTileX != 0 || deltaTileY != 0) {
            // Tile tileX sits at ring column tileX % tilesAcross; the columns to its left hold the
            // tiles that come after the right edge.
            int wrapCol = tileX % tilesAcross;
            int wrapRow = tileY % tilesDown;
            int wrapPixelX = wrapCol * MapManager.scale;
            int wrapPixelY = wrapRow * MapManager.scale;

            // A jump of at least a full buffer in either axis leaves nothing reusable, so the
            // whole ring is redrawn in up to four blocks. With 16 tiles across and tileX 20,
            // wrapCol is 4: tiles 20..31 go to columns 4..15 and tiles 32..35 to columns 0..3.
            if (deltaTileX >= tilesAcross || deltaTileX <= -tilesAcross || deltaTileY >= tilesDown || deltaTileY <= -tilesDown) {
                MapManager.drawMap(bufferGraphics, wrapPixelX, wrapPixelY, tileX, tileY, tilesAcross - wrapCol, tilesDown - wrapRow);
                if (wrapCol != 0) {
                    MapManager.drawMap(bufferGraphics, 0, wrapPixelY, tileX + (tilesAcross - wrapCol), tileY, wrapCol, tilesDown - wrapRow);
                }
                if (wrapRow != 0) {
                    MapManager.drawMap(bufferGraphics, wrapPixelX, 0, tileX, tileY + (tilesDown - wrapRow), tilesAcross - wrapCol, wrapRow);
                }
                if (wrapCol != 0 && wrapRow != 0) {
                    MapManager.drawMap(bufferGraphics, 0, 0, tileX + (tilesAcross - wrapCol), tileY + (tilesDown - wrapRow), wrapCol, wrapRow);
                }
            } else {
                // A small move reuses the ring. Moving right, the new tiles start just past the
                // old right edge (lastTileX + tilesAcross) and overwrite the columns that scrolled
                // off, starting at the old wrap column.
                int drawX = wrapDX;
                int drawTileX = lastTileX + tilesAcross;
                int countX = deltaTileX;
                int startCol = wrapTilesX;
                int drawY = wrapDY;
                int drawTileY = lastTileY + tilesDown;
                int countY = deltaTileY;
                int startRow = wrapTilesY;

                // Moving left, the new tiles are tileX onward, placed at the new wrap column.
                if (deltaTileX < 0) {
                    drawX = wrapPixelX;
                    startCol = wrapCol;
                    drawTileX = tileX;
                    countX = -deltaTileX;
                }
                if (deltaTileY < 0) {
                    drawY = wrapPixelY;
                    startRow = wrapRow;
                    drawTileY = tileY;
                    countY = -deltaTileY;
                }

                if (deltaTileX != 0) {
                    // If the strip fits before the buffer's right edge it is drawn in one piece;
                    // otherwise it is split at the edge. With 16 across, startCol 14 and countX 3,
                    // two columns go to 14..15 and one to column 0.
                    if (startCol + countX < tilesAcross) {
                        MapManager.drawMap(bufferGraphics, drawX, wrapPixelY, drawTileX, tileY, countX, tilesDown - wrapRow);

                        // Each column strip is drawn in two vertical pieces because the rows also
                        // wrap at wrapRow: the rows from wrapPixelY down hold tiles tileY onward,
                        // and rows 0..wrapRow-1 hold the rest.
                        if (wrapPixelY != 0) {
                            MapManager.drawMap(bufferGraphics, drawX, 0, drawTileX, tileY + (tilesDown - wrapRow), countX, wrapRow);
                        }
                    } else {
                        MapManager.drawMap(bufferGraphics, drawX, wrapPixelY, drawTileX, tileY, tilesAcross - startCol, tilesDown - wrapRow);
                        MapManager.drawMap(bufferGraphics, 0, wrapPixelY, drawTileX + (tilesAcross - startCol), tileY, countX - (tilesAcross - startCol), tilesDown - wrapRow);

                        if (wrapPixelY != 0) {
                            MapManager.drawMap(bufferGraphics, drawX, 0, drawTileX, tileY + (tilesDown - wrapRow), tilesAcross - startCol, wrapRow);
                            MapManager.drawMap(bufferGraphics, 0, 0, drawTileX + (tilesAcross - startCol), tileY + (tilesDown - wrapRow), countX - (tilesAcross - startCol), wrapRow);
                        }
                    }
                }
                // Same treatment for new rows, with the roles of columns and rows swapped.
                if (deltaTileY != 0) {
                    if (startRow + countY < tilesDown) {
                        MapManager.drawMap(bufferGraphics, wrapPixelX, drawY, tileX, drawTileY, tilesAcross - wrapCol, countY);
                        if (wrapPixelX != 0) {
                            MapManager.drawMap(bufferGraphics, 0, drawY, tileX + (tilesAcross - wrapCol), drawTileY, wrapCol, countY);
                        }
                    } else {
                        MapManager.drawMap(bufferGraphics, wrapPixelX, drawY, tileX, drawTileY, tilesAcross - wrapCol, tilesDown - startRow);
                        MapManager.drawMap(bufferGraphics, wrapPixelX, 0, tileX, drawTileY + (tilesDown - startRow), tilesAcross - wrapCol, countY - (tilesDown - startRow));
                        if (wrapPixelX != 0) {
                            MapManager.drawMap(bufferGraphics, 0, drawY, tileX + (tilesAcross - wrapCol), drawTileY, wrapCol, tilesDown - startRow);
                            MapManager.drawMap(bufferGraphics, 0, 0, tileX + (tilesAcross - wrapCol), drawTileY + (tilesDown - startRow), wrapCol, countY - (tilesDown - startRow));
                        }
                    }
                }
            }

            // Recorded for the next incremental update and for drawView.
            wrapDX = wrapPixelX;
            wrapDY = wrapPixelY;
            wrapTilesX = wrapCol;
            wrapTilesY = wrapRow;
        }
        // Updated on every forced pass, even when the tile did not change, so the deltas stay
        // relative to the last drawn state.
        lastTileX = tileX;
        lastTileY = tileY;
    }

    /**
     * Moves a quarter of the remaining distance, capped at easeLimit pixels. From 0 toward 100
     * with easeLimit 16, the quarter is 25, capped to 16. Moving up, a distance of 3 gives 3>>2 =
     * 0, so the view moves by a single pixel instead. Moving down, >> rounds toward negative
     * infinity, so -3>>2 = -1 and the step is never 0.
     */
    private static int approach(int value, int target) {
        int scaled = (target - value) >> 2;
        if (scaled != 0) {
            if (scaled > easeLimit) {
                scaled = easeLimit;
            } else if (scaled < -easeLimit) {
                scaled = -easeLimit;
            }
            value += scaled;
        } else if (target > value) {
            value += 1;
        } else if (target < value) {
            value -= 1;
        }
        return value;
    }

    /**
     * The buffer is rotated by the wrap position. Drawing it shifted left by wrapDX+subX, and
     * again one buffer width to the right, puts the columns back in order; wrapping in both axes
     * needs four copies.
     */
    public static void drawView(Graphics graphics) {
        if (!dirty) {
            return;
        }
        // 0x14 is TOP | LEFT anchor constant.
        if (wrapDX != 0 && wrapDY != 0) {
            graphics.drawImage(buffer, -wrapDX - subX, -wrapDY - subY, 20);
            graphics.drawImage(buffer, bufferWidth - wrapDX - subX, -wrapDY - subY, 20);
            graphics.drawImage(buffer, -wrapDX - subX, bufferHeight - wrapDY - subY, 20);
            graphics.drawImage(buffer, bufferWidth - wrapDX - subX, bufferHeight - wrapDY - subY, 20);
        } else if (wrapDX != 0) {
            graphics.drawImage(buffer, -wrapDX - subX, -subY, 20);
            graphics.drawImage(buffer, bufferWidth - wrapDX - subX, -subY, 20);
        } else if (wrapDY != 0) {
            graphics.drawImage(buffer, -subX, -wrapDY - subY, 20);
            graphics.drawImage(buffer, -subX, bufferHeight - wrapDY - subY, 20);
        } else {
            graphics.drawImage(buffer, -subX, -subY, 20);
        }
    }

    public static final int getViewX() {
        return viewX;
    }

    public static final int getViewY() {
        return viewY;
    }

    public static final int getBaseX() {
        return 0;
    }

    private static int getScaleX() {
        // Fixed 10-bit scaling (1024 = 1.0).
        return 1024;
    }

    private static int getScaleY() {
        // Fixed 10-bit scaling (1024 = 1.0).
        return 1024;
    }

    /**
     * Required before drawView or isOnScreen report anything.
     */
    public static final void enable() {
        dirty = true;
    }

    public static final int getViewWidth() {
        return viewWidth;
    }

    public static final int getViewHeight() {
        return viewHeight;
    }

    /**
     * The lead that CameraLead adds ahead of the followed sprite before centring on it: half the
     * view, scaled per sprite by its slot words (1024 = the sprite at the view's edge).
     */
    public static final int getOffsetX() {
        return viewWidth >> 1;
    }

    /**
     * Vertical counterpart of getOffsetX: half the view height.
     */
    public static final int getOffsetY() {
        return viewHeight >> 1;
    }

    /**
     * Takes a fixed-point position and size and reports whether that rectangle touches the screen.
     */
    public static final boolean isOnScreen(int x, int y, int width, int height) {
        return overlapsScreen(x, y, width, height, noCollisionMask);
    }

    /**
     * The position is made relative to the view and converted to pixels, but the size is only
     * converted. Both are then scaled by 1024/1024, which leaves them unchanged. Any rectsOverlap
     * result other than -1 counts as visible.
     */
    private static boolean overlapsScreen(int x, int y, int width, int height, int mask) {
        if (!dirty) {
            return false;
        }
        int scaleX = getScaleX();
        int scaleY = getScaleY();
        int minX = MapManager.fixedToPixels(x) - viewX;
        int minY = MapManager.fixedToPixels(y) - viewY;
        int maxX = MapManager.fixedToPixels(width);
        int maxY = MapManager.fixedToPixels(height);
        minX = (minX * scaleX) >> 10;
        minY = (minY * scaleY) >> 10;
        maxX = (maxX * scaleX) >> 10;
        maxY = (maxY * scaleY) >> 10;
        int overlap = GeometryUtil.rectsOverlap(0, 0, GameControl.bufferWidth, GameControl.bufferHeight, minX, minY, maxX, maxY);
        return overlap != -1;
    }

    public static final int getFollowSpriteId() {
        return followSpriteId;
    }
    
    public static final void setFollowSpriteId(int value)
    {
      followSpriteId = value;
    }
    
    public static final int getFocusSpriteId() {
        return focusSpriteId;
    }
    
    public static final void setFocusSpriteId(int value)
    {
      focusSpriteId = value;
    }
    
    public static final void setMode(int mode)
    {
      followMode = mode;
    }

    /**
     * Reports GameControl's buffer size, not this class's map buffer size.
     */
    public static final int getScreenWidth()
    {
      return GameControl.bufferWidth;
    }
    
    public static final int getScreenHeight()
    {
      return GameControl.bufferHeight;
    }
}
