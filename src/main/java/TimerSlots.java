/**
 * Slot layout: n is the state, n + 1 the count, n + 2 the limit and n + 3 the trailer.
 */
public final class TimerSlots
{
	public static final int capacity;
	
	static {
		capacity = Sprite.cellSize;
	}
	
	/**
	 * Returns when there is no value 62, a count of zero or less, or text already showing its last
	 * line. Otherwise the trailer grows by count and the text's line offset becomes trailer * (box
	 * height / line height) with integer division. With height 30 and line height 12 the factor is
	 * 2, so trailer 5 gives 10.
	 */
	public static final void turnPage(final Sprite sprite, final int n) {
		int lookupValue;
		if ((lookupValue = sprite.getValue(62))==-1){
			return;
		}
		final int step = getCount(n);
		if (step <= 0) {
			return;
		}
		final int textKey = EntityAttributes.getPosX(lookupValue);
		final int width = EntityAttributes.getFlags(lookupValue);
		final int height = EntityAttributes.getColor(lookupValue);
		final int lineOffset = EntityAttributes.getCount(lookupValue);
		boolean visible;

		if ((visible = TextPanel.showsLastLine(textKey, lineOffset, width, height))) {return;}

		final int trailer;
		setPage(n, (trailer = getPage(n)) + step);
		final int page = trailer + step;

		visible = TextPanel.showsLastLine(textKey, page * (height / TextPanel.getTextLineHeight()), width, height);

		EntityAttributes.setCount(lookupValue, page * (height / TextPanel.getTextLineHeight()));
		// The relink happens only if more lines exist after the update.
		if(visible){
			NodeTable.relinkByIndex(sprite.slotIndex, 526);
		}
	}
	
	public static final int getState(final int n) {
		return Sprite.slotValues[n];
	}
	
	public static final void setState(final int n, final int n2) {
		Sprite.slotValues[n] = n2;
	}
	
	private static int getCount(final int n) {
		return Sprite.slotValues[n + 1];
	}
	
	public static final void setCount(final int n, final int n2) {
		Sprite.slotValues[n + 1] = n2;
	}
	
	public static final void setLimit(final int n, final int n2) {
		Sprite.slotValues[n + 2] = n2;
	}
	
	public static final int getPage(final int n) {
		return Sprite.slotValues[n + 3];
	}
	
	public static final void setPage(final int n, final int n2) {
		Sprite.slotValues[n + 3] = n2;
	}
}
