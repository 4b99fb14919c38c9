import javax.microedition.lcdui.Graphics;

/**
 * Runs the world in CommandTable's states 100 and up. GeometryUtil.pendingRequest carries requests
 * from scripts (command 107) and the right soft key: ids 1..7 are CommandTable.runAction codes, ids 8
 * and up are the state to switch to.
 */
public final class FrameTimer {
	// Set by script command 125: the world stops updating, painting and menu requests go on.
	public static boolean frozen;

	/**
	 * 100 = start or restart, 101 = back from a menu. Releases made in the menus are dropped, and
	 * the root sprite (kind 0) is spawned on start when no node exists; it may run twice.
	 */
	public static void resetGame(int state) {
		SoftKeys.pendingReleased = 0;
		// The root is spawned only on a start with an empty node table, so restarts keep existing
		// nodes.
		if (state == 100 && NodeTable.getNodeCount() == 0) {
			NodeTable.acquireSlot(Sprite.spawn(0, 0, 0));
		}
	}

	/**
	 * One frame of play; returns 0 to stay, or the next CommandTable state. Nothing runs while a
	 * background load step rebuilds the nodes, sprites and map.
	 */
	public static int updateFrame(int elapsed) {
		if (!LevelManager.busy) {
			// While frozen the right soft key means "resume" (SoftKeys sets GeometryUtil.pendingRequest
			// 6), so no key event may reach the scripts either.
			if (!frozen) {
				KeyEventDispatcher.dispatch(focusId());
				NodeTable.recalcPriorities(elapsed);
			}
			// The camera is valid only once a loaded level enabled it (resetView clears it).
			if (Camera.dirty) {
				Camera.updateView(true);
			}
		}
		int id = GeometryUtil.pendingRequest;
		// Ids 8 and up are checked first; any value below 1 stays in the current state.
		if (id >= 8) {
			return id;
		}
		if (id >= 1) {
			return CommandTable.runAction(id);
		}
		return 0;
	}

	public static void paintPause(Graphics g) {
		ScreenFill.resetClip(g);
		ScreenFill.fillScreen(g, 0);
		// The camera's buffer is larger than the view, which ends 32 px above the screen's bottom.
		g.clipRect(0, 0, Camera.getViewWidth(), Camera.getViewHeight());
		Camera.drawView(g);
		// The range Byte.MIN_VALUE to Byte.MAX_VALUE leaves no node out by that range.
		NodeTable.paintNodes(g, Byte.MIN_VALUE, Byte.MAX_VALUE);
	}

	// The sprite GameControl.pauseGame sends its event to: the camera's focus, else the root.
	private static int focusId() {
		int id = Camera.getFocusSpriteId();
		if (id == -1) {
			// Class 0 is the kind resetGame spawns as the root.
			int node = NodeTable.findSlotFor(0);
			if (node != -1) {
				id = NodeTable.getNodeId(node);
			}
		}
		return id;
	}
}
