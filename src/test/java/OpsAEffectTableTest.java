import javax.microedition.lcdui.Font;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Operations 0-40 as scripts start them: an event runs an edge whose actions add operations with
 * their parameters (setup), and each frame NodeTable.recalcPriorities runs them through the
 * accumulator of EffectTable.applyEffect.
 */
public class OpsAEffectTableTest {
	/** Loads rows {0, event, op, params...} (see Script.load): kinds 0-2 are roots sharing state 0. */
	static void world(int[]... rows) throws Exception {
		Script.load(new int[] {-1, -1, -1}, new int[] {0, 0, 0}, 1, rows);
	}

	static void send(Sprite s, int event) {
		// Delivers the event to the sprite's node. The edge's actions run during this call, before
		// it returns.
		NodeTable.relinkByIndex(s.slotIndex, event);
	}

	@Test
	public void moverStepsGoThroughTheAccumulatorAtItsCapacity() throws Exception {
		// With 1024 as the first word, position grows by 1 per unit of applied time, so posX
		// equals the time released.
		world(new int[] {0, 700, 4, 1024, 0, 0});
		Sprite a = Script.spawn(0, 0, 0);
		Sprite b = Script.spawn(0, 0, 0);
		send(a, 700);
		send(b, 700);
		assertEquals(80, Mover.capacity);
		// Below capacity 80 the time is kept, not applied.
		NodeTable.recalcPriorities(50);
		assertEquals(0, a.posX);
		// 50 + 50 passes 80: every unit of op 4 gets 80 and 20 carries.
		NodeTable.recalcPriorities(50);
		assertEquals(80, a.posX);
		assertEquals(80, b.posX);
		// A frame at or above capacity releases the carried 20 as well.
		NodeTable.recalcPriorities(200);
		// 80 + 20 carried + 200 = 300.
		assertEquals(300, a.posX);
		NodeTable.recalcPriorities(100);
		// Both units moved alike: 80 + 20 + 200 + 100 = 400.
		assertEquals(400, b.posX);
		// A nonzero word 0 switches the unit off.
		a.enableKey(4);
		NodeTable.recalcPriorities(100);
		// a stays at 400 while b goes on to 500.
		assertEquals(400, a.posX);
		assertEquals(500, b.posX);
	}

	@Test
	public void headingIsStoredShiftedAndTheCountdownEndsItsKey() throws Exception {
		world(new int[] {0, 700, 3, 90}, new int[] {0, 701, 11, 100}, new int[] {0, 275, 60});
		Sprite s = Script.spawn(0, 0, 0);
		send(s, 700);
		// Heading 90 is kept shifted by 10 bits, giving 92160.
		assertEquals(90 << 10, CounterUtil.getSlot(s.lookupValue(3)));
		send(s, 701);
		NodeTable.recalcPriorities(60);
		NodeTable.recalcPriorities(60);
		assertEquals(20, Sprite.slotValues[s.lookupValue(11) + 1]);
		NodeTable.recalcPriorities(100);
		// Another frame of 100 ends the countdown and removes key 11.
		assertEquals(-1, s.lookupValue(11));
		// Only event 275's edge adds key 60, so key 60 being present shows that the countdown sent
		// 275.
		assertEquals(true, s.lookupValue(60) != -1);
	}

	@Test
	public void op40LinksADetachedEntryToTheHeadOfItsListAndTellsIt() throws Exception {
		// Key 41 keeps a link into the list of kind 1; node 404 events are logged.
		world(new int[] {0, 700, 41, 1, 0}, new int[] {0, 700, 40}, new int[] {0, 404, Script.LOG, 404, 0, 0, 0});
		Sprite s = Script.spawn(0, 0, 0);
		send(s, 700);
		s.enableKey(41); // only op 40 links: op 41's own per-frame link is switched off
		int entry = s.lookupValue(41);
		NodeTable.recalcPriorities(100);
		assertEquals("an empty list leaves it detached", -1, EntityLinkOps.getPrevLink(entry));
		Sprite head = Script.spawn(1, 0, 0);
		// Empties the trace, so the next check sees only this frame's events.
		Script.log();
		NodeTable.recalcPriorities(100);
		assertEquals(head.slotIndex, EntityLinkOps.getPrevLink(entry));
		assertEquals("404", Script.log());
		NodeTable.recalcPriorities(100);
		assertEquals("a linked entry is left alone", "", Script.log());
	}

	@Test
	public void dialogPositionIsScaledToTheScreenOnceWhateverTheSetups() throws Exception {
		Emu.start();
		BitmapFont.setFont(Font.getDefaultFont(), 0, 0);
		CommandTable.maintext = "A";
		// x 20, y 40 of a 240x320 layout; the second setup keeps every value.
		world(new int[] {0, 700, 33, 50, 50, 20, 40, 169}, new int[] {0, 701, 33, -32767, -32767, -32767, -32767, -32767});
		// Saved and restored in finally, so other tests keep the original buffer size.
		int width = GameControl.bufferWidth, height = GameControl.bufferHeight;
		GameControl.bufferWidth = 480;
		GameControl.bufferHeight = 640;
		try {
			Sprite s = Script.spawn(0, 0, 0);
			int text = s.fetchOrLoadValue(62);
			send(s, 700);
			send(s, 701);
			NodeTable.recalcPriorities(200);
			// Offsets from the screen centre and from the anchor, 50% of 640.
			assertEquals(40 + 240, Sprite.slotValues[text + 7]);
			assertEquals(80 + 320, Sprite.slotValues[text + 8]);
		} finally {
			GameControl.bufferWidth = width;
			GameControl.bufferHeight = height;
		}
	}
}
