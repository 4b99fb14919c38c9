/**
 * Forwards to LevelProgress.resetProgress, which zeroes progress and saves the settings.
 */
public final class ProgressResetter {
	public static final void resetProgress() {
		LevelProgress.resetProgress();
	}
}
