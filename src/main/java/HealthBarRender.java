/**
 * Copies a sprite's screen position and size into the attribute record indexed by the sprite's
 * entry 62, along with the value kept at base+1. renderHealthBar fills the record only when
 * debugging is enabled. drawHealthBar fills it fully only when debugging is off, and otherwise
 * just sets the base+1 value, so between them the record is filled in either setting.
 */
public final class HealthBarRender {

	public static final int capacity = Sprite.cellSize;

	public static final void renderHealthBar(Sprite sprite, int base) {
		if (GameSettings.debugEnabled) {
			int srcvarIndex;
			EntityAttributes.setPosX(srcvarIndex = sprite.getValue(62), getBarX(base));
			int posx = sprite.posX;
			int posy = sprite.posY;
			// The fixed-point position is converted to pixels and made relative to the camera
			// view.
			int px = MapManager.fixedToPixels(posx) - Camera.getViewX();
			int py = MapManager.fixedToPixels(posy) - Camera.getViewY();
			// A 100 by 15 size is used unless the sprite has entry 18, whose two words replace it
			// after conversion to pixels.
			int width = 100;
			int height = 15;
			int wordAtIndex18;
			if ((wordAtIndex18 = sprite.lookupValue(18)) != -1) {
				width = MapManager.fixedToPixels(WordFixer.getFirstWord(wordAtIndex18));
				height = MapManager.fixedToPixels(WordFixer.getSecondWord(wordAtIndex18));
			}
			EntityAttributes.setFlags(srcvarIndex, width);
			EntityAttributes.setColor(srcvarIndex, height);
			EntityAttributes.setOffsetX(srcvarIndex, px);
			EntityAttributes.setOffsetY(srcvarIndex, py);
			EntityAttributes.setPosY(srcvarIndex, 0);
			EntityAttributes.setWidth(srcvarIndex, 1);
			EntityAttributes.setHeight(srcvarIndex, 2);
		} else {
			return;
		}
	}

	public static final void drawHealthBar(Sprite sprite, int base) {
		if (GameSettings.debugEnabled) {
			int variableIndex;
			EntityAttributes.setPosX(variableIndex = sprite.getValue(62), getBarX(base));
			return;
		}
		int firstIdx;
		EntityAttributes.setPosX(firstIdx = sprite.getValue(62), getBarX(base));
		int posX = sprite.posX;
		int posY = sprite.posY;
		int renderX = MapManager.fixedToPixels(posX) - Camera.getViewX();
		int renderY = MapManager.fixedToPixels(posY) - Camera.getViewY();
		int barWidth = 100;
		int barHeight = 15;
		int lookupIndex;
		if ((lookupIndex = sprite.lookupValue(18)) != -1) {
			barWidth = MapManager.fixedToPixels(WordFixer.getFirstWord(lookupIndex));
			barHeight = MapManager.fixedToPixels(WordFixer.getSecondWord(lookupIndex));
		}
		EntityAttributes.setFlags(firstIdx, barWidth);
		EntityAttributes.setColor(firstIdx, barHeight);
		EntityAttributes.setOffsetX(firstIdx, renderX);
		EntityAttributes.setOffsetY(firstIdx, renderY);
		EntityAttributes.setPosY(firstIdx, 0);
		EntityAttributes.setWidth(firstIdx, 1);
		EntityAttributes.setHeight(firstIdx, 2);
	}

	/**
	 * This is the stored value copied into each record with setPosX; setBarX writes the same cell.
	 */
	public static final int getBarX(int base) {
		return Sprite.slotValues[base + 1];
	}

	public static final void setBarX(int base, int value) {
		Sprite.slotValues[base + 1] = value;
	}
}
