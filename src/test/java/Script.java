import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/** An in-memory AgData script for the tests: NodeTable loaded from rows, spawning, and a trace. */
final class Script {
	static final int LOG = 110; // command 110 appends (tag,0,0,0) to NodeTable's triples: a trace

	private Script() {
	}

	/**
	 * Writes the AgData layout and runs NodeTable.init. Kind k has parent parents[k] (-1 for a root)
	 * and top state tops[k]. Each row is {state, event, op, params...}, the rows sorted by state;
	 * consecutive rows with the same state and event are one edge's actions.
	 */
	static void load(int[] parents, int[] tops, int states, int[]... rows) throws Exception {
		int[] edgeOf = new int[rows.length];
		int edges = 0, values = 0;
		for (int r = 0; r < rows.length; r++) {
			// A new edge starts wherever the state or event differs from the previous row, so an
			// edge's rows must be adjacent.
			if (r == 0 || rows[r][0] != rows[r - 1][0] || rows[r][1] != rows[r - 1][1]) edges++;
			edgeOf[r] = edges - 1;
			// Params are the words after state, event and op.
			values += rows[r].length - 3;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(parents.length); out.writeShort(states); out.writeShort(edges); out.writeShort(rows.length); out.writeShort(values);
		for (int kind = 0; kind < parents.length; kind++) { out.writeShort(parents[kind]); out.writeShort(tops[kind]); }
		for (int s = 0, r = 0; s < states; s++) { // a state's first edge
			while (r < rows.length && rows[r][0] < s) r++;
			// A state without rows gets the next state's first edge, or edges past the end, so its
			// edge range is empty.
			out.writeShort(r < rows.length ? edgeOf[r] : edges);
		}
		for (int r = 0; r < rows.length; r++)
			if (r == 0 || edgeOf[r] != edgeOf[r - 1]) { out.writeShort(rows[r][1] - 127); out.writeShort(r); }
		// For each action, its op and the offset of its first param in the value table.
		for (int r = 0, v = 0; r < rows.length; v += rows[r].length - 3, r++) { out.writeShort(rows[r][2]); out.writeShort(v); }
		for (int r = 0; r < rows.length; r++) for (int i = 3; i < rows[r].length; i++) out.writeShort(rows[r][i]);
		NodeTable.init(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), 60);
	}

	/** A sprite of this kind at (x, y), entered into its top state. */
	static Sprite spawn(int kind, int x, int y) {
		Sprite sprite = Sprite.spawn(kind, x, y);
		NodeTable.acquireSlot(sprite);
		return sprite;
	}

	/** The tags logged since the last call. */
	static String log() {
		String s = "";
		for (int i = 0; i < NodeTable.tripleCount; i++) s += " " + NodeTable.pairKeys[i];
		// Resetting the count empties the trace, so each call returns only tags logged since the
		// last one.
		NodeTable.tripleCount = 0;
		return s.trim();
	}
}
