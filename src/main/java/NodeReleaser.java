/**
 * Releases the NodeTable node found for a sprite's slot index.
 */
public final class NodeReleaser
{
	public static final void releaseNode(final Sprite sprite) {
		NodeTable.releaseNode(NodeTable.findNodeIndex(sprite.slotIndex));
	}
}
