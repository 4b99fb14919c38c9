/**
 * Tracks the highest completed level and the sound and vibrate flags kept in SoundPlayer; progress
 * changes and vibrate changes call GameControl.saveSettings.
 */
public final class LevelProgress {
	public static int currentLevel = 0;
	public static boolean levelChanged = false;

	public static boolean isLevelChanged() {
		return levelChanged;
	}

	public static final int getCurrentLevel() {
		return currentLevel;
	}

	public static void advanceLevel(int completedLevel) {
		// In demo mode with a stage limit above zero, a level at or past that limit doesn't count.
		if(MenuScreen.isDemoEnabled() && GameControl.stage > 0 && completedLevel > GameControl.stage - 1) {
			return;
		}
		// Progress only rises, capped at 17; e.g. completing level 5 while at 7 changes nothing.
		if(completedLevel <= 17 && completedLevel > currentLevel) {
			currentLevel = completedLevel;
			levelChanged = true;
			GameControl.saveSettings();
		}
	}

	public static final boolean isSoundOn() {
		return SoundPlayer.soundEnabled;
	}

	public static final boolean isVibrateOn() {
		return SoundPlayer.vibrateEnabled;
	}

	public static final void setSoundOn(boolean musicOn) {
		SoundPlayer.soundEnabled = musicOn;
	}

	/**
	 * Only the sfx setter saves the settings; the music setter does not.
	 */
	public static void setVibrateOn(boolean sfxOn) {
		SoundPlayer.vibrateEnabled = sfxOn;
		GameControl.saveSettings();
	}

	public static void resetProgress() {
		currentLevel = 0;
		levelChanged = false;
		GameControl.saveSettings();
	}

	public static boolean canContinue() {
		return true;
	}

	public static boolean isUnlocked() {
		return true;
	}
}
