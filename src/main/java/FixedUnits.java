public final class FixedUnits {

    // Returns the integer square root of the integer argument.
    public static final int isqrt(int x) {
        // Negative input returns 0xffff rather than a root.
        if (x < 0) {
            return 0xffff;
        }
        if (x == 0) {
            return 0;
        }
        // The square root is taken of 4x and halved at the end, e.g. x = 10: root of 40 is 6,
        // halved gives 3.
        int n = x << 2;
        int r = n;
        int q = 0;
        while (true) {
            q = (r + n / r) / 2;
            if (r <= q) {
                break;
            }
            r = q;
        }
        return q >>> 1;
    }

    // Converts a radian angle in 10-bit fixed point to whole degrees
    public static final int toDegrees(int value) {
        // 3216 is pi scaled by 1024, so 3216 in gives 180 degrees.
        int pivot = (value * 180 << 10) / 3216;
        return pivot >> 10;
    }
}
