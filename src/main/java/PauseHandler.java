/**
 * Turns sound on through LevelProgress.setSoundOn, but only when LevelProgress.canContinue returns
 * true.
 */
public final class PauseHandler {
    public static final void togglePauseIfNeeded() {
        if (LevelProgress.canContinue())
            LevelProgress.setSoundOn(true);
    }
}
