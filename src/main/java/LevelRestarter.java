/**
 * Passes the restart straight to LevelManager.restartLevel, with no arguments or state.
 */
public final class LevelRestarter {
    public static final void restartLevel() {
        LevelManager.restartLevel();
    }
}
