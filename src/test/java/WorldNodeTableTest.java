import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** NodeTable at its limits: a node with all 16 mappings in use, a full table, kinds shared by nodes. */
public class WorldNodeTableTest {
	static final int FULL = 0, BASE = 1, DERIVED = 2, PLAIN = 3, OTHER = 4;

	/**
	 * Kind k enters state k; DERIVED is under BASE, so BASE's state answers what DERIVED's does not.
	 * FULL's entry maps states 10-25 to 30-45, which fills its 16 mappings.
	 */
	static void load() throws Exception {
		// Sixteen rows fill FULL's mappings; the five after them are the cases under test.
		int[][] rows = new int[16 + 5][];
		// At entry (127), op 85 maps state 10 + i to 30 + i, e.g. 10 to 30 and 25 to 45.
		for (int i = 0; i < 16; i++) rows[i] = new int[] {FULL, 127, 85, 10 + i, 30 + i};
		rows[16] = new int[] {FULL, 700, 85, 30, 5};     // remap a number stored as a value
		rows[17] = new int[] {FULL, 701, 85, 99, 5};     // a new mapping
		rows[18] = new int[] {FULL, 702, 96, 30};        // remove a number stored as a value
		rows[19] = new int[] {BASE, 300, Script.LOG, 1, 0, 0, 0};
		rows[20] = new int[] {PLAIN, 710, 100, OTHER};   // reassign to kind OTHER
		// Kind k's top state is k, DERIVED (2) is under BASE (1), and there are 6 states.
		Script.load(new int[] {-1, -1, BASE, -1, -1}, new int[] {0, 1, 2, 3, 4}, 6, rows);
	}

	@Test
	public void aFullNodeLeavesTheNextNodesMappingsAlone() throws Exception {
		load();
		Sprite full = Script.spawn(FULL, 0, 0);
		Sprite derived = Script.spawn(DERIVED, 0, 0);
		// State 2 has no 300 edge, so BASE's state 1 answers with LOG 1.
		OpsAEffectTableTest.send(derived, 300);
		assertEquals("the base state answers through the mapping", "1", Script.log());
		// FULL already holds 16 mappings, so 700 and 701 must change only FULL's and leave
		// DERIVED's lookup of state 1 alone.
		OpsAEffectTableTest.send(full, 700);
		OpsAEffectTableTest.send(derived, 300);
		assertEquals("remapping a stored value", "1", Script.log());
		OpsAEffectTableTest.send(full, 701);
		OpsAEffectTableTest.send(full, 702);
		OpsAEffectTableTest.send(derived, 300);
		assertEquals("a new mapping and removing a stored value", "1", Script.log());
	}

	@Test
	public void a45thNodeIsRefused() throws Exception {
		load();
		// 44 nodes fill the table.
		for (int i = 0; i < 44; i++) Script.spawn(PLAIN, 0, 0);
		// The 45th sprite gets no slot, and the count stays 44.
		assertEquals(-1, NodeTable.acquireSlot(Sprite.spawn(PLAIN, 0, 0)));
		assertEquals(44, NodeTable.getNodeCount());
	}

	@Test
	public void reassigningOneOfTwoNodesLeavesTheOtherTheOwner() throws Exception {
		load();
		Sprite first = Script.spawn(PLAIN, 0, 0);
		Sprite second = Script.spawn(PLAIN, 0, 0);
		// Event 710 moves first to kind OTHER, so kind PLAIN must then resolve to second.
		OpsAEffectTableTest.send(first, 710);
		assertEquals(second.slotIndex, NodeTable.getNodeId(NodeTable.findSlotFor(PLAIN)));
		assertEquals(first.slotIndex, NodeTable.getNodeId(NodeTable.findSlotFor(OTHER)));
	}
}
