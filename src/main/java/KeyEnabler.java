/**
 * Enables on the sprite the key read from data at index.
 */
public final class KeyEnabler {
    public static final void enableKey(Sprite sprite, int index, short[] data) {
        sprite.enableKey(data[index]);
    }
}
