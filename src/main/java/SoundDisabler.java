/**
 * Resets SlotController, then turns sound off through LevelProgress.setSoundOn(false).
 */
public final class SoundDisabler {
    public static final void disableSound() {
        SlotController.reset();
        LevelProgress.setSoundOn(false);
    }
}
