/**
 * Diagnostic output, derived from its callers: the exception handlers of Game_KNIGHT.run,
 * GameControl.runGameLoop and GameControl.paintFrame print through debugPrint (true for an error)
 * and quote the last message logged before as the trace.
 */
public final class DebugLog {
	public static String lastMessage = "";

	public static String getLastMessage() {
		return lastMessage;
	}

	public static void debugPrint(String message, boolean error) {
		if (error) {
			System.err.println(message);
		} else {
			System.out.println(message);
		}
		lastMessage = message;
	}
}
