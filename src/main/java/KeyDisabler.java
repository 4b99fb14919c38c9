/**
 * Disables on the sprite the key read at index i of the array.
 */
public final class KeyDisabler {
    public static final void disableKey(Sprite sprite, int i, short[] arr) {
        sprite.disableKey(arr[i]);
    }
}
