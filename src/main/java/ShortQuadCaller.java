/**
 * Command 111. Written for the call in EffectTable; derived from command 110 (QuadCommand), which
 * reads four consecutive shorts in the same way, and from command 84 (ComboHandler), whose four
 * values go to the only other four-value routine, LevelManager.setStart (GAPS.md ruling 9). Unlike
 * 84 it needs no key 47 on the sprite.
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
