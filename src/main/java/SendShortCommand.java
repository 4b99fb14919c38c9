public final class SendShortCommand {
	public static final void sendShort(Sprite sprite, int offset, short[] data) {
		// Only the key at index offset of the data array is used.
		sprite.deleteKey(data[offset]);
	}
}
