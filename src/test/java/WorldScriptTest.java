import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The AgData script model as NodeTable runs it: enter/exit, goto, push, pop, inheritance. */
public class WorldScriptTest {
	// {state, event, op, params...}, sorted by state. States: 0 kind 1's top, 1 kind 2's top
	// (overrides 0), 2 and 3 plain states, 4 the root (kind 0, under kind 102), 5 empty.
	static final int[][] EDGES = {
		{0, 300, Script.LOG, 10, 0, 0, 0},
		{1, 127, Script.LOG, 1, 0, 0, 0}, {1, 128, Script.LOG, 2, 0, 0, 0}, {1, 301, 72, 2}, {1, 306, 74, 0},
		{2, 127, Script.LOG, 3, 0, 0, 0}, {2, 128, Script.LOG, 4, 0, 0, 0}, {2, 302, 73, 3},
		{2, 304, Script.LOG, 7, 0, 0, 0}, {2, 305, 72, 1},
		{3, 127, Script.LOG, 5, 0, 0, 0}, {3, 128, Script.LOG, 6, 0, 0, 0}, {3, 303, 74, 1},
		{4, 127, Script.LOG, 20, 0, 0, 0}, {4, 181, 107, 22},
		{4, 205, Script.LOG, 21, 0, 0, 0}, {4, 523, Script.LOG, 22, 0, 0, 0},
	};

	/** Runs NodeTable.init on EDGES: kind 0 under kind 102, kind 2 under kind 1, the others roots. */
	static void load() throws Exception {
		// Size 103 so that parent kind 102 is a valid index.
		int[] parents = new int[103], tops = new int[103];
		for (int kind = 0; kind < 103; kind++) {
			parents[kind] = kind == 0 ? 102 : kind == 2 ? 1 : -1;
			tops[kind] = kind == 0 ? 4 : kind == 1 ? 0 : kind == 2 ? 1 : 5;
		}
		// Six states, 0 to 5; state 5 has no edges.
		Script.load(parents, tops, 6, EDGES);
	}

	@Test
	public void scriptModel() throws Exception {
		load();
		Sprite sprite = Script.spawn(2, 0, 0);
		// Kept because the node is destroyed by the end, and then sprite.kind reads -1.
		int id = sprite.slotIndex;
		assertEquals("enter kind 2's top state", "1", Script.log());
		// State 1 has no 300 edge; kind 2 is under kind 1, whose top state 0 logs 10.
		NodeTable.relinkByIndex(id, 300);
		assertEquals("unhandled event falls to the overridden parent state", "10", Script.log());
		// Op 72 is goto: exit of state 1 logs 2, entry of state 2 logs 3.
		NodeTable.relinkByIndex(id, 301);
		assertEquals("goto: exit, then enter", "2 3", Script.log());
		// Op 73 pushes state 3 over state 2.
		NodeTable.relinkByIndex(id, 302);
		assertEquals("push: enter the pushed state", "5", Script.log());
		// Only state 2 handles 304, and it now sits under state 3.
		NodeTable.relinkByIndex(id, 304);
		assertEquals("event reaches the state below the top", "7", Script.log());
		// Op 74 pops: exit of 3 logs 6, then state 2 is entered again and logs 3.
		NodeTable.relinkByIndex(id, 303);
		assertEquals("pop: exit, then re-enter the revealed state", "6 3", Script.log());
		NodeTable.relinkByIndex(id, 302);
		// Discards the "5" logged by the push.
		Script.log();
		// Goto state 1 from state 2 exits 3 (6), then 2 (4), then enters 1 (1).
		NodeTable.relinkByIndex(id, 305);
		assertEquals("goto from below the top exits the states above first", "6 4 1", Script.log());
		// State 1 is the only state left, so the pop logs its exit (2) and empties the stack.
		NodeTable.relinkByIndex(id, 306);
		assertEquals("2", Script.log());
		assertEquals("popping the last state destroys the node", 0, NodeTable.getNodeCount());
		assertEquals("and releases the sprite", -1, sprite.kind);
	}
}
