/**
 * Scrolls a text record found through the sprite's key 62. It reads the step at P+1 and the
 * position at P+2. When the last line is not yet shown, or the step is negative, it adds the step
 * to the position and clamps it at zero. It then stores the result in the record's count and back
 * at P+2. Afterwards it relinks with 533 while more text remains, with 532 at zero, and with 526
 * once the last line is shown. Key 51 is always enabled.
 */
public final class TextScroller {
	public static final int capacity = Sprite.cellSize;

	public static final void scrollText(Sprite sprite, int P) {
		int idx;
		if((idx = sprite.getValue(62)) != -1) {
			int textKey = EntityAttributes
					.getPosX(idx);
			int width = EntityAttributes.getFlags(idx);
			int height = EntityAttributes.getColor(idx);

			int cur = readLimit(P);

			boolean wasBlocked;
			if(!(wasBlocked = TextPanel.showsLastLine(textKey, cur, width, height))
					|| readStep(P) < 0) {
				int next = cur + readStep(P);

				short me = sprite.slotIndex;
				// A negative result stops at zero.
				if(next < 0)
					next = 0;

				boolean isBlocked; 
				if(!(isBlocked = TextPanel.showsLastLine(textKey, next, width, height)) ) {
					NodeTable.relinkByIndex(me, 533);
				}

				// apply
				EntityAttributes.setCount(idx, next);
				writeLimit(P, next);

				if(next == 0)
					NodeTable.relinkByIndex(me, 532);

				if(isBlocked)
					NodeTable.relinkByIndex(me, 526);
			}

		}

		sprite.enableKey(51);
	}

	private static int readStep(int P) {
		return Sprite.slotValues[P + 1];
	}

	private static int readLimit(int P) {
		return Sprite.slotValues[P + 2];
	}

	private static void writeLimit(int P, int value) {
		Sprite.slotValues[P + 2] = value;
	}

}
