/**
 * Relinks the sprite's slot with the short at data[offset] plus 127.
 */
public final class EventSender {
	public static final void sendEvent(Sprite sprite, int offset, short[] data) {
		short arg = data[offset];

		NodeTable.relinkByIndex(sprite.slotIndex, arg + 127);
	}
}
