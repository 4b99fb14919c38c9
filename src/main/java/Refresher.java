public final class Refresher
{
	/**
	 * Releases the node found for the sprite's slot index.
	 */
	public static final void refresh(final Sprite sprite) {
		NodeTable.releaseNode(NodeTable.findNodeIndex(sprite.slotIndex));
	}
}
