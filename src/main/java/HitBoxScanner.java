/**
 * Slot layout: n is the flag state, n + 1 the target class and n + 2 the first sprite hit, which
 * getFirstHit reads and setFirstHit writes.
 */
public final class HitBoxScanner
{
	/**
	 * Taken from Sprite.halfCellSize when the class initializes.
	 */
	public static final int capacity;
	
	static {
		capacity = Sprite.halfCellSize;
	}
	
	/**
	 * Sets the flag state to 1 and walks every sprite of the target class, but only when the
	 * scanner has value 67. The debug branch tests plain box overlap, and the other branch sweeps
	 * both boxes with their mover velocities and accepts contact within maxDist. The flag drops
	 * back to 0 unless a hit is relinked. A hit taken over by value 57 does not relink, so it
	 * leaves the flag at 0, although the first hit stays recorded.
	 */
	public static final void scanHits(final Sprite sprite, int n, final int maxDist) {
		if(GameSettings.debugEnabled){
			setFlagState(n, 1);
			boolean b = false;
			int lookupValue;
			if ((lookupValue = sprite.getValue(67)) != -1) {
				final int spriteId = SpriteOp.getSpriteId(lookupValue);
				final int x = sprite.posX;
				final int y = sprite.posY;
				int n3;
				// The target class must be below the parent count. The found slot is cleared to -1
				// before the scan.
				if ((n3 = getTargetClass(n)) >= 0 && n3 < AgData.parentCount()) {
					final int nodeId = NodeTable.findSlotFor(n3);
					final int noSlot = NodeTable.noSlot();

					setFirstHit(n, -1);

					// Nodes are followed along the class's path from its first slot until noSlot
					// is reached.
					for (int i = nodeId; i != noSlot; i = NodeTable.nextNodeInPath(n3, i)) {
						final int slotId;
						final Sprite sprite2;
						if ((sprite2 = Sprite.getSlot(slotId = NodeTable.getNodeId(i))) != sprite) {
							int n5 = -1;
							// Targets with value 23 are skipped, as are targets without value 18.
							if ((n5 = sprite2.lookupValue(23)) == -1) {
								int lookupValue2 = -1;
								if ((lookupValue2 = sprite2.lookupValue(18)) != -1) {
									final int n6 = WordFixer.getFirstWord(lookupValue2);
									final int n7 = WordFixer.getSecondWord(lookupValue2);
									// The two words of value 18 are the target's width and height;
									// a target with either one at zero or below is passed over.
									if (n6 <= 0 || n7 <= 0) {
										continue;
									}
									final int n8 = sprite2.posX - x;
									final int n9 = sprite2.posY - y;
									final int d01 = SpriteSlots.measureD0(spriteId);
									final int e0 = SpriteSlots.measureE0(spriteId);
									// The scanner's own D0 and E0 size does not change from target
									// to target, so a non-positive size ends the whole scan.
									if (d01 <= 0 || e0 <= 0) {
										break;
									}
									final int b0 = SpriteSlots.measureB0(spriteId);
									final int c0 = SpriteSlots.measureC0(spriteId);
									final int pixelsToFixed = MapManager.pixelsToFixed(b0);
									final int pixelsToFixed2 = MapManager.pixelsToFixed(c0);
									int pixelsToFixed3 = MapManager.pixelsToFixed(d01);
									final int pixelsToFixed4 = MapManager.pixelsToFixed(e0);
									// The target box is anchored at its bottom centre: at an
									// offset of (0, 0), a width of 2048 and a height of 1024 give
									// a box from (-1024, -1024) of size 2048 by 1024. The scanner
									// box starts at (B0, C0) with size (D0, E0) in fixed units.
									if (GeometryUtil.rectsOverlap(n8 - (n6 >> 1), n9 - n7, n6, n7, pixelsToFixed, pixelsToFixed2, pixelsToFixed3, pixelsToFixed4) != -1) {
										int n10 = -1;
										if ((n10 = sprite2.lookupValue(20)) != -1) {
											boolean flagged;
											// A target with value 20 receives the scanner position
											// plus B0 + D0 and C0 + E0, and the D0 term is dropped
											// when the scanner is flagged.
											if (flagged = sprite.flagged) {
												pixelsToFixed3 = 0;
											}
											final int n11 = pixelsToFixed + pixelsToFixed3;
											final int n12 = pixelsToFixed2 + pixelsToFixed4;
											SlotAccess.setValueA(n10, x + n11);
											SlotAccess.setValueB(n10, y + n12);
										}
										// Only the first hit of a scan is recorded.
										if (getFirstHit(n) == -1) {
											setFirstHit(n, slotId);
										}
										lookupValue = -1;
										// With value 57, the hit slot goes to PushBack and the
										// scan ends without any relinking.
										if ((lookupValue = sprite.lookupValue(57)) != -1) {
											PushBack.setHitSlot(lookupValue, slotId);
											break;
										}
										b = true;
										// The target is relinked to 265 and the scanner to 264,
										// and the scan stops at this first hit.
										NodeTable.relinkByIndex(slotId, 265);
										NodeTable.relinkByIndex(sprite.slotIndex, 264);
										break;
									}
								}
							}
						}
					}
				}
			}
			if (!b) {
				setFlagState(n, 0);
			}
		}else{
		setFlagState(n, 1);
		boolean b = false;
		int lookupValue;
		if ((lookupValue = sprite.getValue(67)) != -1) {
			final int spriteId = SpriteOp.getSpriteId(lookupValue);
			final int x = sprite.posX;
			final int y = sprite.posY;
			int velDx = 0;
			int velDy = 0;
				int moverKey;
				// The scanner's velocity comes from its value 4 mover, and dx is negated when the
				// sprite is flagged and the mover's flip is 1.
				if ((moverKey = sprite.lookupValue(4)) != -1) {
					velDx = Mover.getDx(moverKey);
					velDy = Mover.getDy(moverKey);
					int flip=Mover.getFlip(moverKey);
					if(sprite.flagged&&flip==1) velDx=-velDx;
				}
			
			final int classId;
			if ((classId = getTargetClass(n)) >= 0 && classId < AgData.parentCount()) {
			final int nodeId = NodeTable.findSlotFor(classId);
			final int noSlot = NodeTable.noSlot();
			
			setFirstHit(n, -1);
			
			for(int i = nodeId; i!=noSlot;i = NodeTable.nextNodeInPath(classId,i)){
				final int slotId;
				final Sprite sprite2;
				if ((sprite2 = Sprite.getSlot(slotId = NodeTable.getNodeId(i))) != sprite) {
					int n5;
					if ((n5 = sprite2.lookupValue(23)) == -1) {
						int lookupValue2 = -1;
						if ((lookupValue2 = sprite2.lookupValue(18)) != -1) {
							final int n6 = WordFixer.getFirstWord(lookupValue2);
							final int n7 = WordFixer.getSecondWord(lookupValue2);
							if (n6 <= 0 || n7 <= 0) {
								continue;
							}
							final int n8 = sprite2.posX - x;
							final int n9 = sprite2.posY - y;
							final int d01 = SpriteSlots.measureD0(spriteId);
							final int e0 = SpriteSlots.measureE0(spriteId);
							if (d01 <= 0 || e0 <= 0) {
								break;
							}
							final int b0 = SpriteSlots.measureB0(spriteId);
							final int c0 = SpriteSlots.measureC0(spriteId);
							final int pixelsToFixed = MapManager.pixelsToFixed(b0);
							final int pixelsToFixed2 = MapManager.pixelsToFixed(c0);
							int pixelsToFixed3 = MapManager.pixelsToFixed(d01);
							final int pixelsToFixed4 = MapManager.pixelsToFixed(e0);
							int targetVelDx = 0;
							int targetVelDy = 0;
							int targetMoverKey;
							if ((targetMoverKey = sprite2.lookupValue(4)) != -1) {
								targetVelDx = Mover.getDx(targetMoverKey);
								targetVelDy = Mover.getDy(targetMoverKey);
								int flip=Mover.getFlip(targetMoverKey);
								if(sprite2.flagged&&flip==1) targetVelDx=-targetVelDx;
							}
							int m=GeometryUtil.sweepRects(n8-(n6>>1), n9-n7, n6, n7, pixelsToFixed, pixelsToFixed2, pixelsToFixed3, pixelsToFixed4, velDx, velDy, targetVelDx, targetVelDy);
							// Contact is accepted only when sweepRects returns a value from 0 to
							// maxDist inclusive.
							if(m>=0&&m<=maxDist){
								final int n13 = 135;
								int n10 = -1;
								if ((n10 = sprite2.lookupValue(20)) != -1) {
									boolean flagged;
									if (flagged = sprite.flagged) {
										pixelsToFixed3 = 0;
									}
									final int n11 = pixelsToFixed + pixelsToFixed3;
									final int n12 = pixelsToFixed2 + pixelsToFixed4;
									SlotAccess.setValueA(n10, x + n11);
									SlotAccess.setValueB(n10, y + n12);
								}
								if (getFirstHit(n) == -1) {
									setFirstHit(n, slotId);
								}
								lookupValue = -1;
								if ((lookupValue = sprite.lookupValue(57)) != -1) {
									PushBack.setHitSlot(lookupValue, slotId);
									break;
								}
								b = true;
								// An immediate hit uses a different relink id
								int relinkId=n13;
								if(m==0) relinkId=134;
								NodeTable.relinkByIndex(slotId, 265);
								// The target gets 265 and then 134 or 135, in that order, before
								// the scanner gets 264.
								NodeTable.relinkByIndex(slotId, relinkId);
								NodeTable.relinkByIndex(sprite.slotIndex, 264);
								break;
							}
						}
					}
				}
			}
			}
		}
		if (!b) {
			setFlagState(n, 0);
		}
		
		}
	}
	
	private static void setFlagState(final int n, final int n2) {
		Sprite.slotValues[n] = n2;
	}
	
	private static int getTargetClass(final int n) {
		return Sprite.slotValues[n + 1];
	}
	
	public static final int getFirstHit(final int n) {
		return Sprite.slotValues[n + 2];
	}
	
	private static void setFirstHit(final int n, final int n2) {
		Sprite.slotValues[n + 2] = n2;
	}
}
