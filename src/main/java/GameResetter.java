public final class GameResetter {
	/**
	 * Resets only level progress and the changed flag.
	 */
	public static final void resetAll() {
		LevelProgress.resetProgress();
	}
}
