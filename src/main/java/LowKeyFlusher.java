/**
 * Event trigger that flushes a sprite.
 */
public final class LowKeyFlusher {

    /**
     * Calls flushLow on the source sprite.
     */
    public static final void flushLowKeys(Sprite source) {
        // Does no work itself; it only forwards to the sprite.
        source.flushLow();
    }

}
