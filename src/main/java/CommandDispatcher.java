public final class CommandDispatcher {
    public static final void applyCommand(Sprite sprite, int i, short[] arr) {
        // Disables the key held in arr[i].
        sprite.disableKey(arr[i]);
    }
}
