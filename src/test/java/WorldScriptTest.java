import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/** The AgData script model as NodeTable runs it: enter/exit, goto, push, pop, inheritance. */
public class WorldScriptTest {
	static final int LOG = 110; // command 110 appends (tag,0,0,0) to NodeTable's triples: a trace

	// {state, event, op, params...}, sorted by state. States: 0 kind 1's top, 1 kind 2's top
	// (overrides 0), 2 and 3 plain states, 4 the root (kind 0, under kind 102), 5 empty.
	static final int[][] EDGES = {
		{0, 300, LOG, 10, 0, 0, 0},
		{1, 127, LOG, 1, 0, 0, 0}, {1, 128, LOG, 2, 0, 0, 0}, {1, 301, 72, 2}, {1, 306, 74, 0},
		{2, 127, LOG, 3, 0, 0, 0}, {2, 128, LOG, 4, 0, 0, 0}, {2, 302, 73, 3}, {2, 304, LOG, 7, 0, 0, 0}, {2, 305, 72, 1},
		{3, 127, LOG, 5, 0, 0, 0}, {3, 128, LOG, 6, 0, 0, 0}, {3, 303, 74, 1},
		{4, 127, LOG, 20, 0, 0, 0}, {4, 181, 107, 22}, {4, 205, LOG, 21, 0, 0, 0}, {4, 523, LOG, 22, 0, 0, 0},
	};

	/** Writes the AgData layout of gaps/world.md 5 (one action per edge) and runs NodeTable.init. */
	static void load() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		int valueCount = 0;
		for (int e = 0; e < EDGES.length; e++) valueCount += EDGES[e].length - 3;
		out.writeShort(103); out.writeShort(6); out.writeShort(EDGES.length); out.writeShort(EDGES.length); out.writeShort(valueCount);
		for (int kind = 0; kind < 103; kind++) {
			out.writeShort(kind == 0 ? 102 : kind == 2 ? 1 : -1);
			out.writeShort(kind == 0 ? 4 : kind == 1 ? 0 : kind == 2 ? 1 : 5);
		}
		for (int s = 0, e = 0; s < 6; s++) {
			while (e < EDGES.length && EDGES[e][0] < s) e++;
			out.writeShort(e);
		}
		for (int e = 0; e < EDGES.length; e++) { out.writeShort(EDGES[e][1] - 127); out.writeShort(e); }
		for (int e = 0, v = 0; e < EDGES.length; v += EDGES[e].length - 3, e++) { out.writeShort(EDGES[e][2]); out.writeShort(v); }
		for (int e = 0; e < EDGES.length; e++) for (int i = 3; i < EDGES[e].length; i++) out.writeShort(EDGES[e][i]);
		NodeTable.init(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), 60);
	}

	/** The tags logged since the last call. */
	static String log() {
		String s = "";
		for (int i = 0; i < NodeTable.tripleCount; i++) s += " " + NodeTable.pairKeys[i];
		NodeTable.tripleCount = 0;
		return s.trim();
	}

	@Test
	public void scriptModel() throws Exception {
		load();
		Sprite sprite = Sprite.spawn(2, 0, 0);
		int id = sprite.slotIndex;
		NodeTable.acquireSlot(sprite);
		assertEquals("enter kind 2's top state", "1", log());
		NodeTable.relinkByIndex(id, 300);
		assertEquals("unhandled event falls to the overridden parent state", "10", log());
		NodeTable.relinkByIndex(id, 301);
		assertEquals("goto: exit, then enter", "2 3", log());
		NodeTable.relinkByIndex(id, 302);
		assertEquals("push: enter the pushed state", "5", log());
		NodeTable.relinkByIndex(id, 304);
		assertEquals("event reaches the state below the top", "7", log());
		NodeTable.relinkByIndex(id, 303);
		assertEquals("pop: exit, then re-enter the revealed state", "6 3", log());
		NodeTable.relinkByIndex(id, 302);
		log();
		NodeTable.relinkByIndex(id, 305);
		assertEquals("goto from below the top exits the states above first", "6 4 1", log());
		NodeTable.relinkByIndex(id, 306);
		assertEquals("2", log());
		assertEquals("popping the last state destroys the node", 0, NodeTable.getNodeCount());
		assertEquals("and releases the sprite", -1, sprite.kind);
	}

	@Test
	public void levelLoadResets() throws Exception {
		load();
		SpriteSlots.freeSlot(SpriteSlots.allocateSlot()); // a renderer that never got an animation
		Camera.setMarginX(3);
		Camera.setMarginY(3);
		LevelManager.resetSubsystems();
		assertEquals("no camera focus after a level load", -1, Camera.getMarginX());
		assertEquals(-1, Camera.getMarginY());
	}
}
