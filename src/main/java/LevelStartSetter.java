/**
 * Command 111: reads four consecutive values and sets the level start with them.
 */
public final class LevelStartSetter
{
	public static final void setLevelStart(int offset, short[] data)
	{
		short entitiesId = data[offset++];
		short mapId = data[offset++];
		short tileId = data[offset++];
		// The last read does not advance offset, so exactly offset..offset+3 are used.
		short spriteSet = data[offset];
		// Entity list, map, tile set and the spare value, as LevelStarter passes them.
		LevelManager.setStart(entitiesId, mapId, tileId, spriteSet);
	}
}
