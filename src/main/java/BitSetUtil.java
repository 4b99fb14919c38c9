/**
 * Packs booleans into an int array, 32 per element: index i sits in word i / 32 at bit i % 32, and
 * createBits rounds up.
 */
public final class BitSetUtil {
	public static int[] createBits(int size) {
		return new int[(size + 31) / 32];
	}

	public static void setBit(int[] bits, int index, boolean state) {
		bits[index / 32] = state ? bits[index / 32] | 1 << index % 32 : bits[index / 32] & ~(1 << index % 32);
	}

	public static boolean getBit(int[] bits, int index) {
		if((bits[index / 32] & 1 << index % 32) != 0) {
			return true;
		}
		return false;
	}
}
