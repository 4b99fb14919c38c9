import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** One frame of FrameTimer on the script of WorldScriptTest. */
public class WorldFrameTimerTest {
	@Test
	public void oneFrame() throws Exception {
		WorldScriptTest.load();
		GeometryUtil.pendingRequest = -1;
		Camera.focusSpriteId = -1; // no focus set: keys go to the root, as GameControl.pauseGame's event
		FrameTimer.resetGame(100);
		// A second reset must not spawn a second root.
		FrameTimer.resetGame(100);
		assertEquals("the root is spawned once", 1, NodeTable.getNodeCount());
		// "20" is the root state's enter edge (event 127).
		assertEquals("20", Script.log());

		SoftKeys.handleKey(54, true); // '6' = RIGHT (bit 5) and '6' (bit 14)
		SoftKeys.pressedKeys = SoftKeys.heldKeys; // the game loop's per-frame snapshot
		// Cleared so the next frame's snapshot holds no stale presses.
		SoftKeys.heldKeys = 0;
		assertEquals("181 reached the root, whose script asked for state 22", 22, FrameTimer.updateFrame(100));

		SoftKeys.handleKey(54, false);
		SoftKeys.pressedKeys = 0;
		GeometryUtil.pendingRequest = 6; // ids 1..7 are runAction codes: 6 sends 523 to kind 102
		// With no state requested, updateFrame returns its argument.
		assertEquals(100, FrameTimer.updateFrame(100));
		assertEquals("key-up 205, then 523", "21 22", Script.log());
		assertEquals(-1, GeometryUtil.pendingRequest);
	}
}
