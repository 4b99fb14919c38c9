/**
 * Turns the key flags SoftKeys collects into script events for one sprite: key bit b pressed
 * sends 176 + b, released sends 200 + b (bits 0..23; 175 is ActionCost's "no key" event and
 * 224 + n is LevelManager's "level n").
 */
public final class KeyEventDispatcher {

	/**
	 * True while a key is held: SoftKeys ORs every press into keysDown and clears it on any
	 * release. ActionCost counts its timer down only while this holds.
	 */
	public static boolean hasFlags() {
		return SoftKeys.keysDown != 0;
	}

	/**
	 * ActionCost's timer ran out with keys still held: their press events are sent again.
	 */
	public static void applyKeyEvents(int spriteId) {
		send(spriteId, SoftKeys.keysDown, 176);
	}

	/**
	 * Once per frame: the keys pressed this frame, then those released since the last call.
	 */
	public static void dispatch(int spriteId) {
		// pendingReleased is read and zeroed before anything is sent, so each release is
		// dispatched on one call only.
		int released = SoftKeys.pendingReleased;
		SoftKeys.pendingReleased = 0;
		send(spriteId, SoftKeys.pressedKeys, 176);
		send(spriteId, released, 200);
	}

	private static void send(int spriteId, int flags, int base) {
		// Bits 24 and up are ignored, so presses (176..199) and releases (200..223) never overlap.
		for (int bit = 0; bit < 24; bit++) {
			if ((flags & (1 << bit)) != 0) {
				NodeTable.relinkByIndex(spriteId, base + bit);
			}
		}
	}
}
