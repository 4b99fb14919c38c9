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
		// Four root kinds and three states, with kinds 2 and 3 sharing state 2.
		Script.load(new int[] {-1, -1, -1, -1}, new int[] {0, 1, 2, 2}, 3, SCRIPT);
	}

	@Test
	public void soundOp43SendsEvent409OnlyAfterTheMediaEnds() {
		SoundPlayer.soundEnabled = true;
		CommandTable.soundIds = new int[10]; // slot sounds; id 0 plays nothing without resources
		Sprite unit = Script.spawn(1, 0, 0);
		NodeTable.relinkByIndex(unit.slotIndex, 303);
		NodeTable.recalcPriorities(100);
		assertEquals("still playing", "", Script.log());
		assertTrue(unit.lookupValue(43) != -1);
		// Stands in for the player's end-of-media callback. The trace shows 409 only after the
		// next frame.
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
		assertEquals("93 follows it", entity.slotIndex, Camera.getFollowSpriteId());
		assertEquals("93 focuses it", entity.slotIndex, Camera.getFocusSpriteId());
	}

	@Test
	public void levelStartCommandsSetTheStartAndBeginLoading() throws Exception {
		ShellTasksTest.midlet();
		Sprite level = Script.spawn(0, 0, 0);
		// A nonzero stage, so the 0 in the assertion shows that command 111 resets it.
		LevelManager.stage = 9;
		NodeTable.relinkByIndex(level.slotIndex, 300);
		assertEquals("5 6 7 8 0", LevelManager.startEntities + " " + LevelManager.startMap + " " + LevelManager.startTileSet + " " + LevelManager.startSpriteSet + " " + LevelManager.stage);
		LevelManager.stage = 5; // the last loading step, which only closes the resource stream
		NodeTable.relinkByIndex(level.slotIndex, 299);
		// Waits up to 500 x 10 ms = 5 s for the loading thread in slot 5 to clear.
		for (int i = 0; i < 500 && GameControl.threads[5] != null; i++) {
			Thread.sleep(10);
		}
		assertEquals("98 runs the loading task", 6, LevelManager.stage);
		assertFalse(LevelManager.busy || GameControl.threads[5] != null);
	}

	@Test
	public void newCommands87And104And120() {
		Sprite level = Script.spawn(0, 0, 0), unit = Script.spawn(1, 0, 0), other = Script.spawn(2, 0, 0);
		// Key 46 is not present yet at this point.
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

	// Operations 0-40 that these commands drive, each on a script of its own.

	@Test
	public void collisionWritesNoMoverItLacksAndIgnoresContactsThatArePast() throws Exception {
		// Kind 0 sweeps against kind 1; boxes 1024 square. 130 and 131 are logged.
		OpsAEffectTableTest.world(new int[] {0, 130, Script.LOG, 130, 0, 0, 0}, new int[] {0, 131, Script.LOG, 131, 0, 0, 0},
				new int[] {0, 700, 5, 1}, new int[] {0, 700, 18, 1024, 1024, 0}, new int[] {0, 701, 18, 1024, 1024, 0},
				new int[] {0, 702, 4, 30720, 30720, 0});
		// b is 512 to the right of a, so their 1024 boxes overlap.
		Sprite a = Script.spawn(0, 0, 0), b = Script.spawn(1, 512, 0);
		OpsAEffectTableTest.send(a, 700);
		OpsAEffectTableTest.send(b, 701);
		// Snapshot of op 0's first unit. It must be unchanged after the sweep, because b has no
		// mover.
		int first = Sprite.slotValues[0], second = Sprite.slotValues[1];
		NodeTable.recalcPriorities(100);
		assertEquals("touching", "131 130", Script.log());
		assertEquals("b has no mover: op 0's first unit is untouched", first + " " + second, Sprite.slotValues[0] + " " + Sprite.slotValues[1]);
		// b, 100 below and right of a, moves further away: the contact lies before the frame.
		b.posX = 1124;
		b.posY = 1124;
		OpsAEffectTableTest.send(b, 702);
		NodeTable.recalcPriorities(100);
		assertEquals("no contact", "", Script.log());
		// The sweep leaves b's own mover as it was set.
		assertEquals(30720, Mover.getDy(b.lookupValue(4)));
	}

	@Test
	public void streamerSeesAnObstacleInTheNearestBand() throws Exception {
		OpsAEffectTableTest.world(new int[] {0, 479, Script.LOG, 479, 0, 0, 0}, new int[] {0, 700, 50});
		// Map fields are saved and restored in finally, so other tests keep the original map.
		int width = MapManager.widthTiles, scale = MapManager.scale;
		byte[] map = MapManager.tileMap, flags = MapManager.tileFlags;
		try {
			MapManager.widthTiles = 4;
			MapManager.scale = 8;
			// A map of 4 columns by 24 rows.
			MapManager.tileMap = new byte[4 * 24];
			// Tile 1 carries flags 3, and tile 0 has none.
			MapManager.tileFlags = new byte[] {0, 3};
			MapManager.tileMap[18 * 4 + 1] = 1; // two rows above the sprite's row 20, in its column
			// At 1024 units per tile, 1536 and 20480 fall in column 1, row 20.
			Sprite s = Script.spawn(0, 1536, 20480);
			OpsAEffectTableTest.send(s, 700);
			NodeTable.recalcPriorities(700);
			assertEquals("479", Script.log());
		} finally {
			MapManager.widthTiles = width;
			MapManager.scale = scale;
			MapManager.tileMap = map;
			MapManager.tileFlags = flags;
		}
	}

	@Test
	public void headingFrameWrapsAtTheFullCircle() throws Exception {
		// Render archetype 0 (four segments), heading 315 degrees, frame from heading, then an
		// animation that does not loop.
		OpsAEffectTableTest.world(new int[] {0, 700, 67, 0, 0}, new int[] {0, 701, 3, 315}, new int[] {0, 702, 10, 0},
				new int[] {0, 703, 9, 0, 0, 0});
		int[][][] glu = SpriteGlu.thirdInts;
		try {
			// Archetype 0 with four segments of 1000 each.
			SpriteGlu.thirdInts = new int[][][] {{{1000, 1000, 1000, 1000}}};
			// Rebuilt, so the slots pick up the replaced table.
			SpriteSlots.initSlots();
			Sprite s = Script.spawn(0, 0, 0);
			for (int event = 700; event <= 703; event++) {
				OpsAEffectTableTest.send(s, event);
			}
			NodeTable.recalcPriorities(100);
			// 315 degrees rounds up to the full circle, frame 0 of 0..3; frame 4 would put the cursor at its end.
			assertEquals(0, SpriteSlots.slots[SpriteOp.getSpriteId(s.lookupValue(67)) - 1].cells[0][8]);
		} finally {
			// Restored, so later tests keep the original table.
			SpriteGlu.thirdInts = glu;
		}
	}

	@Test
	public void knockbackKeepsTheLowerLeftQuadrantAndSurvivesTheCentre() throws Exception {
		OpsAEffectTableTest.world(new int[] {0, 700, 30, 0, 0}, new int[] {0, 700, 36});
		int scale = MapManager.scale, width = GameControl.bufferWidth, height = GameControl.bufferHeight;
		try {
			MapManager.scale = 8;
			GameControl.bufferWidth = 240;
			GameControl.bufferHeight = 320;
			// The view at the origin makes screen and world pixels the same.
			Camera.viewX = Camera.viewY = 0;
			// Positions are pixels shifted left by 7 at scale 8.
			Sprite s = Script.spawn(0, 50 << 7, 250 << 7); // screen (50, 250); the centre is near (115, 160)
			OpsAEffectTableTest.send(s, 700);
			s.enableKey(30); // held in state 3
			Sprite.slotValues[s.lookupValue(30) + 3] = 3;
			NodeTable.recalcPriorities(100);
			int knock = s.lookupValue(36);
			assertTrue(KnockbackHandler.getKnockX(knock) + "," + KnockbackHandler.getKnockY(knock),
					KnockbackHandler.getKnockX(knock) < 115 && KnockbackHandler.getKnockY(knock) > 160);
			s.posX = 115 << 7; // at the centre: the direction is taken as 0 degrees
			s.posY = 160 << 7;
			NodeTable.recalcPriorities(100);
			assertEquals("235,165", KnockbackHandler.getKnockX(knock) + "," + KnockbackHandler.getKnockY(knock));
		} finally {
			MapManager.scale = scale;
			GameControl.bufferWidth = width;
			GameControl.bufferHeight = height;
		}
	}
}
