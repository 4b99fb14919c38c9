/**
 * Diagnostic output: debugPrint prints a message (an error to System.err) and keeps it as
 * lastMessage, which the exception handlers quote as the trace.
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
		// Stored for errors and plain messages alike; only the latest is kept.
		lastMessage = message;
	}
}
