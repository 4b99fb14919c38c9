import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.PlayerListener;

import org.junit.Before;
import org.junit.Test;

/** Operations 41-71 and commands 72-125 as the scripts run them, through NodeTable and EffectTable. */
public class OpsBCommandsTest {
	// {state, event, op, params...}; rows with the same state and event are one edge's actions.
	// Kind 0 (state 0) runs the level, kind 1 (state 1) is an entity, kinds 2 and 3 (state 2) are lists.
	static final int[][] SCRIPT = {
		{0, 262, 92}, {0, 262, 103, 1, 1, 1}, {0, 262, 93, 1, 0, 1, 1},
		{0, 299, 98}, {0, 300, 111, 5, 6, 7, 8},
		{0, 301, 119, 1}, {0, 301, 119, 2}, {0, 302, 120, 1},
		{1, 303, 43, 0, 0}, {1, 304, 46}, {1, 305, 87, 46}, {1, 306, 104, 46, 310 - 127},
		{1, 307, 41, 3, 0}, {1, 308, 41, 2, 0}, {1, 309, 105, 1, 1}, {1, 310, Script.LOG, 310, 0, 0, 0},
		{1, 311, 105, 0, 0}, {1, 409, Script.LOG, 409, 0, 0, 0},
	};

	@Before
	public void load() throws Exception {
		Script.load(new int[] {-1, -1, -1, -1}, new int[] {0, 1, 2, 2}, 3, SCRIPT);
	}

	@Test
	public void soundOp43SendsEvent409OnlyAfterTheMediaEnds() {
		SoundPlayer.soundEnabled = true;
		CommandTable.notSavedLevels = new int[10]; // slot sounds; id 0 plays nothing without resources
		Sprite unit = Script.spawn(1, 0, 0);
		NodeTable.relinkByIndex(unit.slotIndex, 303);
		NodeTable.recalcPriorities(100);
		assertEquals("still playing", "", Script.log());
		assertTrue(unit.lookupValue(43) != -1);
		new SlotController().playerUpdate(null, PlayerListener.END_OF_MEDIA, null);
		NodeTable.recalcPriorities(100);
		assertEquals("409", Script.log());
		assertEquals("the one-shot sound removes itself", -1, unit.lookupValue(43));
	}

	@Test
	public void levelReadyWakesTheEntitiesAndFocusesTheCamera() {
		Sprite level = Script.spawn(0, 0, 0), entity = Script.spawn(1, 0, 0);
		entity.alive = entity.drawable = false; // as LevelManager.loadEntities leaves them
		Camera.dirty = false;
		NodeTable.relinkByIndex(level.slotIndex, 262);
		assertTrue("92 enables the view", Camera.dirty);
		assertTrue("103 wakes kind 1", entity.alive && entity.drawable);
		assertEquals("93 follows it", entity.slotIndex, Camera.getMarginX());
		assertEquals("93 focuses it", entity.slotIndex, Camera.getMarginY());
	}

	@Test
	public void levelStartCommandsSetTheStartAndBeginLoading() throws Exception {
		ShellTasksTest.midlet();
		Sprite level = Script.spawn(0, 0, 0);
		LevelManager.stage = 9;
		NodeTable.relinkByIndex(level.slotIndex, 300);
		assertEquals("5 6 7 8 0", LevelManager.startX + " " + LevelManager.startY + " " + LevelManager.endX + " " + LevelManager.endY + " " + LevelManager.stage);
		LevelManager.stage = 5; // the last loading step, which only closes the resource stream
		NodeTable.relinkByIndex(level.slotIndex, 299);
		for (int i = 0; i < 500 && GameControl.threads[5] != null; i++) {
			Thread.sleep(10);
		}
		assertEquals("98 runs the loading task", 6, LevelManager.stage);
		assertFalse(LevelManager.busy || GameControl.threads[5] != null);
	}

	@Test
	public void newCommands87And104And120() {
		Sprite level = Script.spawn(0, 0, 0), unit = Script.spawn(1, 0, 0), other = Script.spawn(2, 0, 0);
		NodeTable.relinkByIndex(unit.slotIndex, 306);
		assertEquals("104 without the key sends nothing", "", Script.log());
		NodeTable.relinkByIndex(unit.slotIndex, 304);
		NodeTable.relinkByIndex(unit.slotIndex, 306);
		assertEquals("104 with the key", "310", Script.log());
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
		Sprite unit = Script.spawn(1, 0, 0);
		NodeTable.relinkByIndex(unit.slotIndex, 307); // list of kind 3, which is empty
		int entry = unit.lookupValue(41);
		NodeTable.relinkByIndex(unit.slotIndex, 309);
		assertEquals("empty list", -1, EntityLinkOps.getPrevLink(entry));
		Sprite head = Script.spawn(2, 0, 0);
		NodeTable.relinkByIndex(unit.slotIndex, 308); // list of kind 2
		NodeTable.relinkByIndex(unit.slotIndex, 309);
		assertEquals("after, with wrap: the head", head.slotIndex, EntityLinkOps.getPrevLink(entry));
		NodeTable.relinkByIndex(unit.slotIndex, 311);
		assertEquals("before the head, no wrap", -1, EntityLinkOps.getPrevLink(entry));
	}
}
