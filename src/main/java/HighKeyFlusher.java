/**
 * Delegates straight to the sprite's flushHigh and keeps no state of its own.
 */
public final class HighKeyFlusher {
	public static final void flushHighKeys(Sprite sprite) {
		sprite.flushHigh();
	}
}
