/**
 * Holds capacity, copied from Sprite.cellSize when the class initializes.
 */
public final class IndexConstants
{
	public static final int capacity;
	
	static {
		capacity = Sprite.cellSize;
	}
}
