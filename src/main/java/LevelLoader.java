/**
 * Loads the level in CommandTable.PlayerLevel, substituting level 0 when that value is negative.
 */
public final class LevelLoader {
	public static final void loadSelectedLevel() {
		int levelToLoad = 0;
		System.out.println("EXECUTE f_loadSelectedLevel - levelToLoad: " + levelToLoad);
		if((levelToLoad = CommandTable.PlayerLevel) < 0) {
			levelToLoad = 0;
		}
		LevelManager.loadLevel(levelToLoad);
		System.out.println("EXECUTE f_loadSelectedLevel - levelToLoad: " + levelToLoad);
	}
}
