public final class EntityTicker {
	/**
	 * Per-frame hook that only flushes the sprite.
	 */
	public static final void tick(Sprite sprite) {
		sprite.flushHigh();
	}
}
