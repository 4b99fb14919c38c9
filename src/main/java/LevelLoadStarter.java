/**
 * Command 98: starts the background loading steps of the level start that command 111 set.
 */
public final class LevelLoadStarter
{
	public static final void startLevelLoad()
	{
		// Takes no arguments; the start values come from command 111.
		LevelManager.requestTransition();
	}
}
