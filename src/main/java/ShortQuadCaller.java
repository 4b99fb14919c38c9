/**
 * Command 111: reads four consecutive values and sets the level start with them.
 */
public final class ShortQuadCaller
{
	public static final void callWithFour(int P, short[] data)
	{
		short a = data[P++];
		short b = data[P++];
		short c = data[P++];
		short d = data[P];
		// Entity list, map, tile set and the spare value, as ComboHandler passes them.
		LevelManager.setStart(a, b, c, d);
	}
}
