public final class FixedMath {
    public static final int abs(int value) {
        return Math.abs(value);
    }

    public static final int clamp(int value, int low, int high) {
        return Math.max(Math.min(value, high), low);
    }

    public static final int length(int dx, int dy) {
        // The square is not shifted down, so this stays in the units of the inputs; large inputs
        // can overflow int.
        return FixedUnits.isqrt(dx * dx + dy * dy);
    }

    private static int lengthSquared(int dx, int dy) {
        // Shifts the square down by 10 to keep 10-bit fixed point, unlike length.
        return (dx * dx + dy * dy) >> 10;
    }

    public static final int distance(int x1, int y1, int x2, int y2) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        return length(dx, dy);
    }

    public static final int distanceSquared(int x1, int y1, int x2, int y2) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        return lengthSquared(dx, dy);
    }

    // Converts to whole degrees, shifted into 10-bit fixed point
    private static int toFixedAngle(int value) {
        final int angle = FixedUnits.toDegrees(value);
        return angle << 10;
    }

    // Arcsine by polynomial approximation: a ratio in 10-bit fixed point in, degrees shifted left by 10 out
    public final static int asin(int argument) {
        boolean neg = (argument < 0);
        if (neg) {
            argument = -argument;
        }
        // Maps the argument onto a range centred on 0 before the polynomial, e.g. 512 gives 0.
        final int x = (argument << 1) - 1024;
        final int x2 = (x * x) >> 10;
        final int x3 = (x2 * x) >> 10;
        final int x4 = (x3 * x) >> 10;
        final int x5 = (x4 * x) >> 10;
        final int x6 = (x5 * x) >> 10;
        final int sinCalc = -101 + ((1295313 * argument + 234577 * x2 - 183176 * x3 - 445552 * x4
                + 323702 * x5 + 461486 * x6) >> 20);
        int result = toFixedAngle(sinCalc);
        // Odd symmetry: asin(-a) is returned as -asin(a).
        if (neg && result != 0) {
            result = -result;
        }
        return result;
    }

    // Sine of an angle given in degrees shifted left by 10, as a 10-bit fixed point value
    public final static int sinRaw(int argument) {
        // convert to radians scaled by 1024, then wrap into [-3216, 3216]
        argument = argument * 3216 / 180;
        // 180 degrees (184320) becomes 3216.
        argument = argument >> 10;
        if(argument < -3216){
            // This branch adds whole turns of 6432 to bring the value above -3216; a result above
            // 3216 is wrapped by the next branch.
            argument = argument % 6432 + 6432;
        }
        if(argument > 3216){
            argument  = argument + 3216;
            argument = argument % 6432;
            argument = argument - 3216;
        }
        // parabolic approximation followed by a correction term
        final int x1 = (-415 * ((argument*Math.abs(argument))>>10))>>10;
        final int x2 = x1 + ((1303 * argument)>>10);
        final int x3 = (227 * (((x2*Math.abs(x2))>>10)-x2))>>10;
        return x2+x3;
    }

    public final static int cos(int argument) {
        // cosine is the sine shifted by 90 degrees
        return sinRaw(1440 * 64 + argument);
    }
}
