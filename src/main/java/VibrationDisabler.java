/**
 * Switches the vibration setting off through LevelProgress.
 */
public final class VibrationDisabler {
    public static final void disableVibration() {
        LevelProgress.setVibrateOn(false);
    }
}
