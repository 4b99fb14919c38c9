import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Sprites: their keys in the shared tables, and the pieces and frames that SpriteGlu holds for
 * SceneRenderer (set here as loadTables and loadArchetype would leave them for archetype 0).
 */
public class WorldSpriteTest {
	@Test
	public void aKeyWithNoFreeEffectSlotIsNotInserted() throws Exception {
		// Op 40 has room for one unit in the whole game.
		OpsAEffectTableTest.world(new int[] {0, 700, 40}, new int[] {0, 701, 4, 1024, 0, 0});
		Sprite a = Script.spawn(0, 0, 0), b = Script.spawn(0, 0, 0);
		OpsAEffectTableTest.send(a, 700);
		OpsAEffectTableTest.send(b, 700);
		// Op 40's one unit is taken by a, so b's key is not inserted.
		assertEquals(-1, b.lookupValue(40));
		assertTrue(a.lookupValue(40) != -1);
		// The table still takes b's other keys.
		OpsAEffectTableTest.send(b, 701);
		NodeTable.recalcPriorities(100);
		assertEquals(100, b.posX);
	}

	/** Archetype 0, entry 0: frame 0 shows tile 0 (piece 120 of packs of 100 and 151) and auto-tile 766 at (3, 4). */
	static void archetype() {
		// Piece 120 is past the first pack's 100, so it is piece 20 of pack 1.
		SpriteGlu.pieceCounts = new short[] {100, 151};
		SpriteGlu.slotIds = new short[296];
		SpriteGlu.slotIds[0] = 120;
		SpriteGlu.slotFlags = new byte[296];
		java.util.Arrays.fill(SpriteGlu.slotFlags, (byte) -1);
		SpriteGlu.cells = new TileImage[296];
		SpriteGlu.tileIds = new short[766];
		SpriteGlu.tileLayers = new byte[766];
		SpriteGlu.hashes = new int[14];
		SpriteGlu.xs = new short[14];
		SpriteGlu.ys = new short[14];
		SpriteGlu.kinds = new byte[14];
		SpriteGlu.xs[0] = 5;
		SpriteGlu.ys[0] = 6;
		SpriteGlu.kinds[0] = 1;
		SpriteGlu.loaded = new boolean[] {true};
		SpriteGlu.entryCounts = new byte[] {1};
		SpriteGlu.activated = new boolean[][] {{false}};
		SpriteGlu.entryMasks = new int[][][] {{BitSetUtil.createBits(766)}};
		// Bit 0 set: tile 0 belongs to entry 0.
		SpriteGlu.entryMasks[0][0][0] = 1;
		SpriteGlu.entryFlags = new byte[][] {{-1}};
		SpriteGlu.groupSizes = new byte[][] {{2}};
		SpriteGlu.groupShorts = new short[][][] {{{0, 766}}};
		// Packs x in the high half and y in the low half: (3 << 16) | 4 = 196612 gives (3, 4).
		SpriteGlu.groupInts = new int[][][] {{{0, (3 << 16) | 4}}};
		SpriteGlu.secondSizes = new byte[][] {{1}};
		SpriteGlu.secondShorts = new short[][][] {{{0}}};
		SpriteGlu.secondInts = new int[][][] {{{0}}};
		SpriteGlu.thirdShorts = new short[][][] {{{0}}};
		SpriteGlu.thirdInts = new int[][][] {{{10}}};
	}

	@Test
	public void piecesOfALaterPackLoadByTheirIndexInThatPack() throws Exception {
		Emu.start();
		archetype();
		// Piece 120 is piece 20 of pack 1, entry 0x2A6 + 20 of the next aggregate.
		BufferedImage piece = new BufferedImage(7, 9, BufferedImage.TYPE_INT_ARGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(piece, "png", png);
		// Pack 1's pieces are keyed from 0x220802A6, so piece 20 is 0x220802A6 + 20.
		ResourceManager.mCache.put(Integer.valueOf(0x220802A6 + 20), png.toByteArray());
		SpriteGlu.enableEntry(0, 0);
		assertEquals(7, SpriteGlu.cellAt(0).getWidth());
		assertEquals(9, SpriteGlu.cellAt(0).getHeight());
	}

	@Test
	public void boundsPassOfARendererThatTestsEveryTileSkipsTilesWithoutAKind() {
		archetype();
		SpriteGlu.cells[0] = new TileImage();
		SceneRenderer renderer = new SceneRenderer().setOrigin(0, 0).setFrame(0, 0, false);
		SpriteSlots.animState = 1;
		// Tile 0 has kind 1 and is tested; the results are the auto-tile's (3, 4) and tile 0's xs
		// and ys (5, 6).
		assertTrue(renderer.hasHit());
		assertEquals("3 4 5 6", SpriteSlots.resultB + " " + SpriteSlots.resultC + " " + SpriteSlots.resultD + " " + SpriteSlots.resultE);
	}
}
