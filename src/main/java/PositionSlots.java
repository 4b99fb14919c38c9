/**
 * Reads and writes the two values at n + 1 and n + 2 of Sprite.slotValues. storeOrigin fills them
 * with the camera's follow and focus sprite ids. capacity comes from Sprite.cellSize.
 */
public final class PositionSlots
{
	public static final int capacity;
	
	static {
		capacity = Sprite.cellSize;
	}
	
	public static final void storeOrigin(final int n) {
		setX(n, Camera.getFollowSpriteId());
		setY(n, Camera.getFocusSpriteId());
	}
	
	public static final int getX(final int n) {
		return Sprite.slotValues[n + 1];
	}
	
	public static final void setX(final int n, final int n2) {
		Sprite.slotValues[n + 1] = n2;
	}
	
	public static final int getY(final int n) {
		return Sprite.slotValues[n + 2];
	}
	
	public static final void setY(final int n, final int n2) {
		Sprite.slotValues[n + 2] = n2;
	}
}
