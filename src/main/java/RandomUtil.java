import java.util.Random;

public final class RandomUtil {
    public static Random random = new Random(System.currentTimeMillis());

    // Returns an integer in [min, maxExclusive).
    public static int randomRange(int min, int maxExclusive) {
        // maxExclusive must exceed min, or the modulus divides by zero or gives a negative range.
        // For example, (3, 7) yields 3 to 6.
        return min + Math.abs(random.nextInt() % (maxExclusive - min));
    }

    // Sleeps for the specified number of milliseconds (ignores interruption).
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ie) {
        }
    }
}
