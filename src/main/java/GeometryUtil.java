/**
 * Integer rectangle tests plus two global flags. rectsOverlap checks inclusive overlap of two
 * boxes. sweepRects builds on it to find when box 1, moved by (nx1-ox1, ny1-oy1), first touches
 * box 2, in 1/1024 fractions of that move. worldFrozen switches Sprite's cell size between 80 and
 * 64, and pendingRequest holds a value posted from outside, starting at -1.
 */
public final class GeometryUtil {

    public static boolean worldFrozen;
    public static int pendingRequest = -1;

    /**
     * Returns 1 or -1. Edges that only meet count as overlap: x1=0, w1=10, x2=10 passes because
     * 0+10 >= 10.
     */
    public static int rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        if ((x1 >= x2 && x2 + w2 >= x1 || x1 < x2 && x1 + w1 >= x2)
                && (y1 >= y2 && y2 + h2 >= y1 || y1 < y2 && y1 + h1 >= y2)) {
            return 1;
        }

        return -1;
    }

    /**
     * Returns 0 if the boxes already touch, -1 if they never meet, else the later of the two axis
     * entry times.
     */
    public static int sweepRects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2, int nx1, int ny1, int ox1, int oy1) {
        int t1, t2;
        int right1, bottom1;
        int right2, bottom2;
        int tEnter, tExit;
        int tOverlapIn1, tOverlapOut1;

        // There's an overlap without any movement
        if (rectsOverlap(x1, y1, w1, h1, x2, y2, w2, h2) == 1) {
            return 0;
        }

        right1 = x1 + w1;
        bottom1 = y1 + h1;
        right2 = x2 + w2;
        bottom2 = y2 + h2;

        t1 = nx1 - ox1;
        t2 = ny1 - oy1;

        // The X movement is insufficient to cover the ranges
        if (Math.abs(t1) < 102) {
            // Overlap is impossible
            if (right1 < x2 || x1 >= right2) {
                return -1;
            }

            // Under 102 units of motion the axis counts as still, so its ranges must already
            // overlap and stay so over the whole 0..1024 window.
            tEnter = 0;
            tExit = 1024;

            // The X movement covers sufficient distances, so compute entry and exit times
        } else {
            // Example: x2=100, right1=50, right2=150, x1=0, t1=200 gives tEnter=(50<<10)/200=256
            // and tExit=(150<<10)/200=768.
            tEnter = ((x2 - right1 << 10) / t1);
            tExit = (right2 - x1 << 10) / t1;

            // Swap values, to make tEnter <= tExit
            if (tEnter > tExit) {
                int tmp = tEnter;
                tEnter = tExit;
                tExit = tmp;
            }
        }

        if (Math.abs(t2) < 102) {
            if (bottom1 < y2 || y1 >= bottom2) {
                return -1;
            }

            tOverlapIn1 = 0;
            tOverlapOut1 = 1024;
        } else {
            tOverlapIn1 = ((y2 - bottom1 << 10) / t2);
            tOverlapOut1 = ((bottom2 - y1 << 10) / t2);

            if (tOverlapIn1 > tOverlapOut1) {
                int tmp = tOverlapIn1;
                tOverlapIn1 = tOverlapOut1;
                tOverlapOut1 = tmp;
            }
        }

        if (tEnter <= tOverlapOut1 && tOverlapIn1 <= tExit) {
            int result = Math.max(tEnter, tOverlapIn1);

            // A negative contact time lies before the movement, so they never meet.
            return result < 0 ? -1 : result;
        } else {
            return -1;
        }
    }

    public static final int randomBetween(int min, int maxExclusive) {
        return RandomUtil.randomRange(min, maxExclusive);
    }

    // Changes the cell size when the flag changes
    public static final void setWorldFrozen(int value) {
        boolean isBigRatio = value == 1;

        // Comparing before storing calls setCellSize only when the flag really changes; any value
        // other than 1 clears it.
        if (isBigRatio != worldFrozen) {
            Sprite.setCellSize(isBigRatio ? 80 : 64);
        }

        worldFrozen = isBigRatio;
    }

    public static final boolean isEnabled() {
        return false;
    }

    public static final void setPendingRequest(int value) {
        pendingRequest = value;
    }

    public static final boolean isPaused() {
        return GameControl.paused;
    }

}
