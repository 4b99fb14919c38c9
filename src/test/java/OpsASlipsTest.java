import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The operations 0-40 whose slips were mended, each run as the game runs it.
 */
public class OpsASlipsTest {
	@Test
	public void pendulumKeepsTheSpriteOnItsRope() throws Exception {
		// Key 26 links the anchor of kind 1; key 27 swings at 10 degrees per 1024 ms.
		OpsAEffectTableTest.world(new int[] {0, 700, 26, 1, 0}, new int[] {0, 701, 27, 10, 90});
		Sprite anchor = Script.spawn(1, 0, 0);
		// 10240 from the anchor, 30 degrees right of straight down (y grows downward).
		Sprite s = Script.spawn(0, 5120, 8868);
		OpsAEffectTableTest.send(s, 700);
		OpsAEffectTableTest.send(s, 701);
		assertEquals(anchor.slotIndex, AnchorLink.getAnchorIndex(s.lookupValue(26)));
		NodeTable.recalcPriorities(100);
		NodeTable.recalcPriorities(100);
		// A step of one degree leaves it about where it hung, still below and right of the anchor.
		assertTrue(s.posX + "," + s.posY, Math.abs(s.posX - 5120) < 200 && Math.abs(s.posY - 8868) < 200);
	}

	@Test
	public void pendulumStartedOnItsAnchorWaitsForARope() throws Exception {
		OpsAEffectTableTest.world(new int[] {0, 700, 26, 1, 0}, new int[] {0, 701, 27, 10, 90});
		Script.spawn(1, 0, 0);
		// Spawned on the anchor's point, so the rope length is zero.
		Sprite s = Script.spawn(0, 0, 0);
		OpsAEffectTableTest.send(s, 700);
		OpsAEffectTableTest.send(s, 701);
		// A zero radius: the sprite stays where it is instead of dividing by zero.
		NodeTable.recalcPriorities(100);
		assertEquals(0, s.posX);
		assertEquals(0, s.posY);
	}

	@Test
	public void linkedSpriteTakesTheFlippedSideEveryFrame() throws Exception {
		// Command 95 spawns a kind-2 sprite 1024 ahead of its owner, linked by key 1 in flip mode 1
		// (it copies the owner's facing).
		OpsAEffectTableTest.world(new int[] {0, 700, 95, 2, 0, 1024, 0, 1, 1, 0});
		Sprite anchor = Script.spawn(1, 10240, 0);
		// The owner's facing, which the linked sprite in flip mode 1 is expected to copy.
		anchor.flagged = true;
		OpsAEffectTableTest.send(anchor, 700);
		Sprite s = Sprite.getSlot(1);
		// 1024 ahead of a flipped owner at 10240 gives 10240 - 1024 = 9216.
		assertEquals(9216, s.posX);
		NodeTable.recalcPriorities(100);
		// Still 9216 after each frame: the flipped side is kept, not undone.
		assertEquals(9216, s.posX);
		NodeTable.recalcPriorities(100);
		assertEquals(9216, s.posX);
		assertTrue(s.flagged);
	}

	@Test
	public void homingShotNeedsATargetAndAFreeSlot() throws Exception {
		// Key 24 holds the target; key 38 fires a kind-2 shot at speed 2048.
		OpsAEffectTableTest.world(new int[] {0, 700, 24, 1}, new int[] {0, 701, 38, 2, 2048});
		Sprite target = Script.spawn(1, 10240, 0);
		// Word 3 of key 67 names renderer 5, the index the cached measurement below answers for.
		Sprite.slotValues[target.fetchOrLoadValue(67) + 3] = 5;
		// Renderer 5 measured: anchor point at the target's feet, 8 pixels wide.
		SpriteSlots.cachedIndex = 5;
		SpriteSlots.cachedKind = 1;
		SpriteSlots.resultB = 0;
		SpriteSlots.resultC = 0;
		SpriteSlots.resultD = 8;
		int scale = MapManager.scale;
		MapManager.scale = 8;
		try {
			Sprite s = Script.spawn(0, 0, 0);
			OpsAEffectTableTest.send(s, 700);
			// Before the scan finds a target nothing is fired.
			OpsAEffectTableTest.send(s, 701);
			// Word 2 of key 24 holds the target's slot, as a scan would store it.
			Sprite.slotValues[s.lookupValue(24) + 2] = target.slotIndex;
			// Straight to the right: the whole speed goes along x.
			OpsAEffectTableTest.send(s, 701);
			// Slots 0 and 1 hold the target and the shooter. The shot in slot 2 shows that the
			// earlier send, made before a target was set, fired nothing.
			int mover = Sprite.getSlot(2).lookupValue(4);
			assertEquals(2048, Mover.getDx(mover));
			assertEquals(0, Mover.getDy(mover));
			// Fired from the target's anchor point, the shot stays at rest.
			s.posX = 10240;
			OpsAEffectTableTest.send(s, 701);
			assertEquals(0, Mover.getDx(Sprite.getSlot(3).lookupValue(4)));
			// With every sprite slot taken nothing is fired.
			while (Sprite.spawn(0, 0, 0) != null) {
			}
			OpsAEffectTableTest.send(s, 701);
		} finally {
			// Restored, so later tests keep the original scale.
			MapManager.scale = scale;
		}
	}

	@Test
	public void sineOfAnglesBelowMinusHalfATurnKeepsItsSign() {
		// -270 degrees is the same angle as 90. Both are shifted by 10 bits, as headings are.
		assertEquals(FixedMath.sinRaw(90 << 10), FixedMath.sinRaw(-270 << 10));
		assertEquals(FixedMath.cos(0), FixedMath.cos(-360 << 10));
	}

	@Test
	public void seekLandsOnTheSegmentWhateverTheSpeedScale() {
		int[][] cursor = SequenceCursor.init(SequenceCursor.create(), new int[] {4, 6, 5}, 2, 1, true);
		SequenceCursor.seek(cursor, 1);
		assertEquals(1, cursor[0][8]);
		assertEquals(0, cursor[0][9]);
		// The speed scale is back for the next advance.
		SequenceCursor.advance(cursor, 1);
		assertEquals(2, cursor[0][9]);
	}

	@Test
	public void negativeSizeWordsBecomeUnsigned() throws Exception {
		// -1 and -2 read back as 65535 and 65534, because the words are taken as unsigned 16 bits.
		OpsAEffectTableTest.world(new int[] {0, 700, 18, -1, -2, 0});
		Sprite s = Script.spawn(0, 0, 0);
		OpsAEffectTableTest.send(s, 700);
		assertEquals(65535, WordFixer.getFirstWord(s.lookupValue(18)));
		assertEquals(65534, WordFixer.getSecondWord(s.lookupValue(18)));
	}

	@Test
	public void stunEndsOnlyItsOwnKeyAndTheTransferDrainsHitPoints() throws Exception {
		// key 14: hp 40 of 100; key 15: level 50, max 50; key 16: timer 0, flag 0
		OpsAEffectTableTest.world(new int[] {0, 700, 14, 40, 100}, new int[] {0, 701, 15, 50, 50},
				new int[] {0, 702, 16, 0, 0}, new int[] {0, 140, 6, 40, 100});
		Sprite s = Script.spawn(0, 0, 0);
		OpsAEffectTableTest.send(s, 700);
		OpsAEffectTableTest.send(s, 701);
		OpsAEffectTableTest.send(s, 702);
		// Switches key 15 off, so only key 16's countdown acts this frame.
		s.enableKey(15);
		NodeTable.recalcPriorities(100);
		assertEquals(-1, s.lookupValue(16));
		assertTrue(s.lookupValue(15) != -1);
		// 100 of max 50 drains twice the level, and hit points running out send 140.
		s.disableKey(15);
		NodeTable.recalcPriorities(100);
		// Drained by twice the level: 40 - 2 * 50 = -60.
		assertEquals(-60, Health.getHp(s.lookupValue(14)));
		// Only event 140's edge adds key 6, so its presence shows that 140 was sent.
		assertTrue(s.lookupValue(6) != -1);
	}

	@Test
	public void regenWithoutHitPointsLeavesTheFreedUnitAlone() throws Exception {
		OpsAEffectTableTest.world(new int[] {0, 700, 58, 512}, new int[] {0, 701, 15, 1000, 100});
		Sprite s = Script.spawn(0, 0, 0);
		OpsAEffectTableTest.send(s, 700);
		OpsAEffectTableTest.send(s, 701);
		assertEquals(-1, s.lookupValue(15));
		// Word 1 of the freed unit still holds -32767, so nothing was written into it.
		assertEquals(-32767, Sprite.slotValues[EffectTable.rangeStarts[15] + 1]);
	}

	@Test
	public void dialogPagesThroughItsText() throws Exception {
		Emu.start();
		BitmapFont.setFont(Font.getDefaultFont(), 0, 0);
		CommandTable.maintext = "A\nB\nC\nD\nE\nF";
		// cachedKey is private. It is reset so that text laid out by an earlier test is not
		// reused.
		java.lang.reflect.Field cached = TextPanel.class.getDeclaredField("cachedKey");
		cached.setAccessible(true);
		cached.setInt(null, -1);
		OpsAEffectTableTest.world(new int[] {0, 526, 52});
		Sprite s = Script.spawn(0, 0, 0);
		int text = s.fetchOrLoadValue(62);
		EntityAttributes.setPosX(text, 169);
		EntityAttributes.setFlags(text, 200);
		// setColor carries the box height here: two text lines, which makes two lines a page.
		EntityAttributes.setColor(text, 2 * TextPanel.getTextLineHeight());
		EntityAttributes.setCount(text, 0);
		int marker = s.fetchOrLoadValue(34);
		TimerSlots.setCount(marker, 1);
		TimerSlots.setPage(marker, 0);
		// Two lines a page: the offset moves on by 2, and the last page sends 526.
		TimerSlots.turnPage(s, marker);
		assertEquals(2, EntityAttributes.getCount(text));
		TimerSlots.turnPage(s, marker);
		assertEquals(4, EntityAttributes.getCount(text));
		assertTrue(s.lookupValue(52) != -1);
		TimerSlots.turnPage(s, marker);
		// Past the last page the offset stays at 4.
		assertEquals(4, EntityAttributes.getCount(text));
	}

	@Test
	public void colourRecordIsRedGreenBlueAlpha() throws Exception {
		Emu.start();
		BitmapFont.setFont(Font.getDefaultFont(), 0, 0);
		CommandTable.maintext = "A";
		OpsAEffectTableTest.world(new int[] {0, 700, 70, 10, 20, 30, 1}, new int[] {0, 701, 71});
		Sprite s = Script.spawn(0, 0, 0);
		OpsAEffectTableTest.send(s, 700);
		OpsAEffectTableTest.send(s, 701);
		IconDrawer.setRectW(s.lookupValue(71), 4);
		IconDrawer.setRectH(s.lookupValue(71), 4);
		Image image = Image.createImage(20, 20);
		Graphics g = image.getGraphics();
		s.draw(g);
		// 10, 20 and 30 read as red, green and blue: 0x0A141E.
		assertEquals(0x0A141E, pixel(image, 1, 1));
		// The text box of key 62 is 10 by 4 at (0, 0); its background reaches below the box.
		int text = s.fetchOrLoadValue(62);
		EntityAttributes.setPosX(text, 169);
		EntityAttributes.setWidth(text, Graphics.HCENTER);
		EntityAttributes.setHeight(text, Graphics.TOP);
		EntityAttributes.setFlags(text, 10);
		EntityAttributes.setColor(text, 4);
		EntityAttributes.setOffsetX(text, 5);
		EntityAttributes.setOffsetY(text, 4);
		EntityAttributes.setCount(text, 0);
		image = Image.createImage(20, 20);
		EntityAttributes.drawEntity(s, text, image.getGraphics());
		assertEquals(0x0A141E, pixel(image, 1, 5));
	}

	private static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		// The alpha byte is dropped, so only the colour is compared.
		return rgb[0] & 0xFFFFFF;
	}
}
