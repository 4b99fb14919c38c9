/**
 * Holds only the shared Sprite cell size, exposed as capacity.
 */
public final class SpriteIds {

	public static final int capacity = Sprite.cellSize;

}
