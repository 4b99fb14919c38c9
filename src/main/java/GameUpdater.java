/**
 * Command 98: starts the background loading steps of the level start that command 111 set.
 */
public final class GameUpdater
{
	public static final void updateGame()
	{
		LevelManager.requestTransition();
	}
}
