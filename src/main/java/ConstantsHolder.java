/**
 * ConstantsHolder has no runtime behavior.
 * It contains only a static constant.
 */
public final class ConstantsHolder {
	/**
	 * Mirrors Sprite.cellSize.
	 */
	public static final int capacity = Sprite.cellSize;
}
