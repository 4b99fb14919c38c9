public final class PendingFlusher {
    public static final void flushPending(int i, short[] arr) {
        // Re-enables the camera view; the arguments are not used.
        Camera.enable();
    }
}
