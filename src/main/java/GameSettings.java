/**
 * Plain game flags, derived from their readers. SoftKeys.initSoftKeys clears musicEnabled when
 * the soft keys are reversed (CommandExecutor then mirrors a spawned sprite's offset); nothing
 * sets vibrationEnabled (read by ActionHelper) or debugEnabled (read by HealthBarRender), so
 * they stay false.
 */
public final class GameSettings {
	public static boolean musicEnabled = true;
	public static boolean vibrationEnabled;
	public static boolean debugEnabled;
}
