/**
 * Spawns a sprite at an offset from an owner sprite, reading seven shorts from args starting at
 * index: spawn type, anchor mode, x and y offset, attach-mover flag, mirror mode and scale mode.
 * The anchor mode picks the base point and adjusts the offset, and mirror mode 1 makes the offset
 * and the new sprite's flag follow the owner's flag. The new sprite may then get a LinkedMover
 * record that holds its offset and owner slot. Last, a sprite with value 6 is moved to the
 * collision point MapManager reports near the spawn point.
 */
public final class AnchoredSpawner
{
	public static final void spawnAnchored(final Sprite sprite, final int index, final short[] args) {
		final short spawnType = args[index];
		final short anchorMode = args[index + 1];
		int dx = args[index + 2];
		int dy = args[index + 3];
		final short attachMover = args[index + 4];
		final short mirrorMode = args[index + 5];
		final short scaleMode = args[index + 6];
		// Spawn types 111 and 180 are dropped while GeometryUtil.isPaused() is true, and type 235
		// is dropped outside legacy mode.
		if (GeometryUtil.isPaused() && (spawnType == 111 || spawnType == 180)) {
			return;
		}
		if (!GameControl.legacyMode && spawnType == 235) {
			return;
		}
		// Scale mode 1 passes both offsets through the screen-size scaling before any anchor
		// adjustment adds to them.
		if (scaleMode == 1) {
			dx = MapManager.scaleForScreenWidth(dx);
			dy = MapManager.scaleForScreenHeight(dy);
		}
		short ownerSlot = sprite.slotIndex;
		int baseX = sprite.posX, baseY = sprite.posY;
		switch (anchorMode) {
			case 1:
			case 2: {
				int n4 = sprite.lookupValue(18);
				// The second word of value 18 is used as the owner's height, or 1024 when there is
				// no value 18; mode 2 raises the spawn by the full height and mode 1 by half, so a
				// height of 1024 lowers dy by 512 in mode 1.
				int n5 = (n4 != -1) ? n4 = WordFixer.getSecondWord(n4) : 1024;
				if (anchorMode == 2) {dy -= n5;} else {dy -= n5 >> 1;}
				break;
			}
			case 3: {
				int valueSlot = -1;
				// The B0 and C0 measures of the owner's sprite id from value 67 are pixels, so
				// they are converted to fixed units before being added.
				if ((valueSlot = sprite.getValue(67)) != -1) {
					int i = SpriteOp.getSpriteId(valueSlot);
					dx += MapManager.pixelsToFixed(SpriteSlots.measureB0(i));
					dy += MapManager.pixelsToFixed(SpriteSlots.measureC0(i));
				}
				break;
			}
			case 4: {
				int x;
				if ((x = sprite.lookupValue(20)) != -1) {
					// Subtracting the owner position makes baseX + dx land on the stored point
					// plus the original offset: a stored A of 5000, a baseX of 3000 and a dx of
					// 100 spawn at 5100.
					dx += SlotAccess.getValueA(x) - baseX;
					dy += SlotAccess.getValueB(x) - baseY;
				}
				break;
			}
			case 5: {
				// Anchor to the bottom centre of the view
				int X, Y;
				X = Camera.getViewX();
				Y = Camera.getViewY();
				// The view rectangle is in pixels, so its bottom-centre point is converted to
				// fixed units and replaces the owner position as the base.
				baseX = MapManager.pixelsToFixed(X + (Camera.getViewWidth() >> 1));
				baseY = MapManager.pixelsToFixed(Y + (Camera.getViewHeight()));
				// View-anchored spawns get owner slot -2, which is what setLinkIndex receives below.
				ownerSlot = -2;
				break;
			}
            case 6: {
                int link = -1;
                int linkKey;
                // dy is replaced rather than added to, so the spawn's y becomes the linked
                // sprite's posY plus a screen-scaled 1024; without a link the offset is left
                // alone.
                if ((linkKey = sprite.lookupValue(41)) != -1) {
                    link = EntityLinkOps.getNextLink(linkKey);
                }
                int valueKey;
                if (AgData.isAncestor(spawnType, link) && (valueKey = sprite.lookupValue(55)) != -1) {
                    int slot;
                    if ((slot = ValueSlot.getSlot(valueKey)) != -1) {
                        final Sprite linked = Sprite.getSlot(slot);
                        dy = linked.posY - baseY + MapManager.scaleForScreenHeight(1024);
                    }
                    break;
                }
                break;
            }
		}
		final boolean flagged = sprite.flagged;
		// Mirroring flips only the horizontal offset, so a dx of 20 becomes -20 for a flagged
		// owner.
		if (mirrorMode == 1 && flagged) {
			dx = -dx;
		}
		final Sprite spawned = Sprite.spawn(spawnType, baseX + dx, baseY + dy);
		// The same link test is run again after spawning so that value 55's slot now holds the new
		// sprite, and a later mode 6 spawn reads this sprite's position.
		if (anchorMode == 6) {
			int link = -1;
			int linkKey;
			if ((linkKey = sprite.lookupValue(41)) != -1) link = EntityLinkOps.getNextLink(linkKey);
			int valueKey;
			if (AgData.isAncestor(spawnType, link) && (valueKey = sprite.lookupValue(55)) != -1) {
				ValueSlot.setSlot(valueKey, spawned.slotIndex);
			}
		}
		if (mirrorMode == 1) {
			spawned.flagged = flagged;
		}
		NodeTable.acquireSlot(spawned);
		int mirrorKey = -1;
		// With value 54 present and music disabled, the offset is flipped again and posX rebuilt
		// from it, and the mover and the collision probe below both use this flipped dx.
		if ((mirrorKey = spawned.lookupValue(54)) != -1) {
			if(!GameSettings.musicEnabled){
				dx = -dx;
				spawned.posX = baseX + dx;
			}
		}
		// The mover keeps the final offset relative to the owner, not the absolute position; a
		// linked owner's flip is left out, since LinkedMover applies it every frame.
		final int fetchOrLoadValue;
		// -1: operation 1 has no free unit, so the sprite is not attached.
		if (attachMover == 1 && (fetchOrLoadValue = spawned.fetchOrLoadValue(1)) != -1) {
			// With mirroring on a flagged owner, a mirrored dx of -20 is stored as 20; a
			// view-anchored spawn (owner slot -2) keeps -20.
			LinkedMover.setX(fetchOrLoadValue, mirrorMode == 1 && flagged && ownerSlot != -2 ? -dx : dx);
			LinkedMover.setY(fetchOrLoadValue, dy);
			LinkedMover.setFlip(fetchOrLoadValue, mirrorMode);
			LinkedMover.setLinkIndex(fetchOrLoadValue, ownerSlot);
			LinkedMover.setRunFlag(fetchOrLoadValue, 0);
		}
		int collisionKey = -1;
		// Snap the spawned sprite to the collision point below it
		if ((collisionKey = spawned.lookupValue(6)) != -1
				&& MapManager.collideSprite(baseX + dx, baseY + dy - 1024, 1, 1, baseX + dx + 1024, baseY + dy + 1024)) {
			final int hitX = MapManager.getHitX();
			final int hitY = MapManager.getHitY();
			spawned.posX = hitX;
			spawned.posY = hitY;
		}
	}
}
