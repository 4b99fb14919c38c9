public final class DisplayRefresher {
    public static final void refreshDisplay() {
        // Restarts the current level.
        LevelManager.restartLevel();
    }
}
