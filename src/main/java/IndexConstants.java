public final class IndexConstants
{
	/**
	 * Set once at class initialisation from Sprite.cellSize.
	 */
	public static final int index;
	
	static {
		index = Sprite.cellSize;
	}
}
