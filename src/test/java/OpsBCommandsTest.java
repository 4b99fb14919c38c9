import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.media.PlayerListener;

import org.junit.Before;
import org.junit.Test;

/** Operations 41-71 and commands 72-125 as the scripts run them, through NodeTable and EffectTable. */
public class OpsBCommandsTest {
	static final int LOG = 110; // command 110 appends (tag,0,0,0) to NodeTable's triples: a trace

	// {state, event, op, params...}; rows with the same state and event are one edge's actions.
	// Kind 0 (state 0) runs the level, kind 1 (state 1) is an entity, kinds 2 and 3 (state 2) are lists.
	static final int[][] SCRIPT = {
		{0, 262, 92}, {0, 262, 103, 1, 1, 1}, {0, 262, 93, 1, 0, 1, 1},
		{0, 300, 111, 5, 6, 7, 8}, {0, 300, 98},
		{0, 301, 119, 1}, {0, 301, 119, 2}, {0, 302, 120, 1},
		{1, 303, 43, 0, 0}, {1, 304, 46}, {1, 305, 87, 46}, {1, 306, 104, 46, 310 - 127},
		{1, 307, 41, 3, 0}, {1, 308, 41, 2, 0}, {1, 309, 105, 1, 1}, {1, 310, LOG, 310, 0, 0, 0},
		{1, 311, 105, 0, 0}, {1, 409, LOG, 409, 0, 0, 0},
	};

	@Before
	public void load() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		int edges = 0, values = 0;
		for (int r = 0; r < SCRIPT.length; r++) {
			if (r == 0 || SCRIPT[r][0] != SCRIPT[r - 1][0] || SCRIPT[r][1] != SCRIPT[r - 1][1]) edges++;
			values += SCRIPT[r].length - 3;
		}
		out.writeShort(4); out.writeShort(3); out.writeShort(edges); out.writeShort(SCRIPT.length); out.writeShort(values);
		for (int kind = 0; kind < 4; kind++) { out.writeShort(-1); out.writeShort(kind < 2 ? kind : 2); }
		for (int s = 0, e = 0, r = 0; s < 3; s++) {
			for (; r < SCRIPT.length && SCRIPT[r][0] < s; r++)
				if (r == 0 || SCRIPT[r][1] != SCRIPT[r - 1][1] || SCRIPT[r][0] != SCRIPT[r - 1][0]) e++;
			out.writeShort(e);
		}
		for (int r = 0; r < SCRIPT.length; r++)
			if (r == 0 || SCRIPT[r][0] != SCRIPT[r - 1][0] || SCRIPT[r][1] != SCRIPT[r - 1][1]) { out.writeShort(SCRIPT[r][1] - 127); out.writeShort(r); }
		for (int r = 0, v = 0; r < SCRIPT.length; v += SCRIPT[r].length - 3, r++) { out.writeShort(SCRIPT[r][2]); out.writeShort(v); }
		for (int r = 0; r < SCRIPT.length; r++) for (int i = 3; i < SCRIPT[r].length; i++) out.writeShort(SCRIPT[r][i]);
		NodeTable.init(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), 60);
	}

	static Sprite spawn(int kind) {
		Sprite sprite = Sprite.spawn(kind, 0, 0);
		NodeTable.acquireSlot(sprite);
		return sprite;
	}

	/** The tags logged since the last call. */
	static String log() {
		String s = "";
		for (int i = 0; i < NodeTable.tripleCount; i++) s += " " + NodeTable.pairKeys[i];
		NodeTable.tripleCount = 0;
		return s.trim();
	}

	@Test
	public void soundOp43SendsEvent409OnlyAfterTheMediaEnds() {
		SoundPlayer.soundEnabled = true;
		CommandTable.notSavedLevels = new int[10]; // slot sounds; id 0 plays nothing without resources
		Sprite unit = spawn(1);
		NodeTable.relinkByIndex(unit.slotIndex, 303);
		NodeTable.recalcPriorities(100);
		assertEquals("still playing", "", log());
		assertTrue(unit.lookupValue(43) != -1);
		new SlotController().playerUpdate(null, PlayerListener.END_OF_MEDIA, null);
		NodeTable.recalcPriorities(100);
		assertEquals("409", log());
		assertEquals("the one-shot sound removes itself", -1, unit.lookupValue(43));
	}

	@Test
	public void levelReadyWakesTheEntitiesAndFocusesTheCamera() {
		Sprite level = spawn(0), entity = spawn(1);
		entity.alive = entity.drawable = false; // as LevelManager.loadEntities leaves them
		Camera.dirty = false;
		NodeTable.relinkByIndex(level.slotIndex, 262);
		assertTrue("92 enables the view", Camera.dirty);
		assertTrue("103 wakes kind 1", entity.alive && entity.drawable);
		assertEquals("93 follows it", entity.slotIndex, Camera.getMarginX());
		assertEquals("93 focuses it", entity.slotIndex, Camera.getMarginY());
	}

	@Test
	public void levelStartCommandsSetTheStartAndBeginLoading() {
		Sprite level = spawn(0);
		LevelManager.stage = 9;
		LevelManager.busy = false;
		GameControl.threads[5] = null;
		NodeTable.relinkByIndex(level.slotIndex, 300);
		assertEquals("5 6 7 8 0", LevelManager.startX + " " + LevelManager.startY + " " + LevelManager.endX + " " + LevelManager.endY + " " + LevelManager.stage);
		assertTrue("98 starts the loading task", LevelManager.busy && GameControl.threads[5] != null);
		GameControl.threads[5] = null;
		LevelManager.busy = false;
		GameControl.setFrozen(false);
	}

	@Test
	public void newCommands87And104And120() {
		Sprite level = spawn(0), unit = spawn(1), other = spawn(2);
		NodeTable.relinkByIndex(unit.slotIndex, 306);
		assertEquals("104 without the key sends nothing", "", log());
		NodeTable.relinkByIndex(unit.slotIndex, 304);
		NodeTable.relinkByIndex(unit.slotIndex, 306);
		assertEquals("104 with the key", "310", log());
		NodeTable.relinkByIndex(unit.slotIndex, 305);
		assertEquals("87 enables (pauses) the unit", 1, Sprite.slotValues[unit.lookupValue(46)]);
		NodeTable.relinkByIndex(level.slotIndex, 301);
		assertTrue(unit.hidden && other.hidden);
		NodeTable.relinkByIndex(level.slotIndex, 302);
		assertFalse("120 shows kind 1 again", unit.hidden);
		assertTrue("and only kind 1", other.hidden);
	}

	@Test
	public void listRelinkLeavesTheLinkDetachedWhenThereIsNoTarget() {
		Sprite unit = spawn(1);
		NodeTable.relinkByIndex(unit.slotIndex, 307); // list of kind 3, which is empty
		int entry = unit.lookupValue(41);
		NodeTable.relinkByIndex(unit.slotIndex, 309);
		assertEquals("empty list", -1, EntityLinkOps.getPrevLink(entry));
		Sprite head = spawn(2);
		NodeTable.relinkByIndex(unit.slotIndex, 308); // list of kind 2
		NodeTable.relinkByIndex(unit.slotIndex, 309);
		assertEquals("after, with wrap: the head", head.slotIndex, EntityLinkOps.getPrevLink(entry));
		NodeTable.relinkByIndex(unit.slotIndex, 311);
		assertEquals("before the head, no wrap", -1, EntityLinkOps.getPrevLink(entry));
	}
}
