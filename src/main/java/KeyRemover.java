public final class KeyRemover {
	/**
	 * An offset outside data throws before deleteKey runs.
	 */
	public static final void removeKey(Sprite sprite, int offset, short[] data) {
		// Only the key at index offset of the data array is used.
		sprite.deleteKey(data[offset]);
	}
}
