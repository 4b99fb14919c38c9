/**
 * Reads four shorts starting at data[P] and adds them, in order, to NodeTable as one entry.
 */
public final class QuadCommand {
	public static final void applyQuad(int P, short[] data) {
		short a = data[P++];
		short b = data[P++];
		short c = data[P++];
		short d = data[P++];
		NodeTable.addTriple(a, b, c, d);
	}
}
