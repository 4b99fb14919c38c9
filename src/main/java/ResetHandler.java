public final class ResetHandler {
    public static final void resetState() {
        // Clears dispatch state and turns music off.
        SlotController.reset();
        LevelProgress.setMusicOn(false);
    }
}
