/**
 * Command 98. Written for the call in EffectTable (no arguments); derived from LevelManager, whose
 * requestTransition() is the one public routine without arguments that nothing else calls. It
 * starts the background loading steps that command 111 (setStart) prepares; command 84 does both
 * in one go.
 */
public final class GameUpdater
{
	public static final void updateGame()
	{
		LevelManager.requestTransition();
	}
}
