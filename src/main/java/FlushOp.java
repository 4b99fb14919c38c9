/**
 * Turns vibration on, but only while LevelProgress reports an unlock.
 */
public final class FlushOp {

    public static final void flushPending() {
        if (LevelProgress.isUnlocked()) {
            LevelProgress.setVibrateOn(true);
        }
    }

}
