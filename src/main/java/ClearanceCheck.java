/**
 * Tracks whether an area around a sprite is on screen and relinks the sprite's node only when that
 * state changes. The area adds the sprite's entry-18 size to the extra width and height kept at
 * base+1 and base+2. The mode at base+3 is 0 after reset, 1 while clear and 2 while not.
 */
public final class ClearanceCheck {

	public static final int capacity = Sprite.cellSize;

	public static final void reset(int base) {
		setMode(base, 0);
	}

	public static final void updateClearance(Sprite sprite, int base) {
		int boxWidth = 0;
		int boxHeight = 0;
		int posx = sprite.posX;
		int posy = sprite.posY;
		int spriteIdx;
		if ((spriteIdx = sprite.lookupValue(18)) != -1) {
			boxWidth = WordFixer.getFirstWord(spriteIdx);
			boxHeight = WordFixer.getSecondWord(spriteIdx);
		}
		int width = boxWidth + getWidth(base);
		int height = boxHeight + getHeight(base);
		// The area is centred on posX and rises from posY, so a width of 40 spans posX-20 to
		// posX+20.
		boolean isClear = Camera.isOnScreen((posx - (width >> 1)), posy - height, width, height);
		int mode = getMode(base);
		short slotIndex = sprite.slotIndex;
		if (isClear && (mode == 0 || mode == 2)) {
			setMode(base, 1);
			int nodeidx;
			if ((nodeidx = NodeTable.findNodeIndex(slotIndex)) == -1) {
				NodeTable.acquireSlot(sprite);
			}
			NodeTable.relinkByIndex(slotIndex, 172);
		} else {
			if (!isClear && (mode == 0 || mode == 1)) {
				setMode(base, 2);
				NodeTable.relinkByIndex(slotIndex, 260);
				return;
			}
		}
	}

	private static int getWidth(int base) {
		return Sprite.slotValues[base + 1];
	}

	private static int getHeight(int base) {
		return Sprite.slotValues[base + 2];
	}

	private static int getMode(int base) {
		return Sprite.slotValues[base + 3];
	}

	private static void setMode(int base, int value) {
		Sprite.slotValues[base + 3] = value;
	}
}
