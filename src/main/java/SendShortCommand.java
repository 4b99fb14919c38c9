public final class SendShortCommand {
	public static final void sendShort(Sprite sprite, int P, short[] data) {
		// Only the key at index P of the data array is used.
		sprite.deleteKey(data[P]);
	}
}
