/**
 * Plain game flags. SoftKeys.initSoftKeys clears musicEnabled when the soft keys are reversed;
 * nothing sets vibrationEnabled or debugEnabled, so they stay false.
 */
public final class GameSettings {
	/**
	 * AnchoredSpawner's extra mirror for value 54 runs only while this is false.
	 */
	public static boolean musicEnabled = true;
	public static boolean vibrationEnabled;
	public static boolean debugEnabled;
}
