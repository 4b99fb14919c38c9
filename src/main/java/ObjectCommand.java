/**
 * Drives the animation of the handle bound to a sprite. The handle is found through key 67 using
 * SpriteOp, or failing that through key 68 using SpriteBinder. applyState sets the animation from
 * the state and timer stored at offsets 1 and 2 past the slot. It uses mode 2 when the sprite is
 * flagged and 0 otherwise, and passes true only when the timer is 1. advanceProgress feeds the
 * scaled time into the handle's slot. Once that slot reports ready, it enables key 9 and relinks
 * the sprite with 129.
 */
public final class ObjectCommand {
	public static final int capacity = Sprite.halfCellSize;

	public static final void applyState(Sprite sprite, int slot) {
		int idx;
		int id = -1;

		if((idx = sprite.getValue(67)) != -1) {
			id = SpriteOp.getSpriteId(idx);

			boolean flip = sprite.flagged;

			SpriteSlots.setAnimation(id, getState(slot), flip ? 2 : 0, getTimer(slot) == 1);
		} else if((idx = sprite.getValue(68)) != -1) {
			id = SpriteBinder.getSpriteHandle(idx);

			boolean flip = sprite.flagged;

			SpriteSlots.setAnimation(id, getState(slot), flip ? 2 : 0, getTimer(slot) == 1);
		}


	}

	public static final void advanceProgress(Sprite sprite, int elapsed) {
		// The step is seven eighths of the elapsed time, rounded down: 16 gives 14.
		int step = (elapsed * 7)>>3;
		int idx;
		int id = -1;
		if((idx = sprite.getValue(67)) != -1)
			id = SpriteOp.getSpriteId(idx);
		else if((idx = sprite.getValue(68)) != -1)
			id = SpriteBinder.getSpriteHandle(idx);
		if(id != -1) {
			SpriteSlots.setSlotValue(id, step);

			if(SpriteSlots.isSlotReady(id)) {
				sprite.enableKey(9);
				NodeTable.relinkByIndex(sprite.slotIndex, 129);
			}
		}
	}

	public final static int getState(int slot) {
		return Sprite.slotValues[slot + 1];
	}

	public final static int getTimer(int slot) {
		return Sprite.slotValues[slot + 2];
	}

}
