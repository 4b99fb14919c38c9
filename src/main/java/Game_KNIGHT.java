import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet entry point; it also serves as the Runnable for queued background tasks, dispatched on
 * GameState.state.
 */
public class Game_KNIGHT extends MIDlet implements Runnable {
	private static Displayable currentDisplayable;
	
	private static GameCanvas gameCanvas;

	public Game_KNIGHT() {
		GameState.midlet = this;
		// The canvas is created before start so startApp has a displayable to show on the first
		// call.
		currentDisplayable = gameCanvas = GameState.createCanvas();
		GameState.start(true);
	}

	public void destroyApp(boolean unconditional) {
	}

	public void pauseApp() {
		GameState.pause(true);
	}

	public static void setDisplay(Displayable displayable) {
		if (displayable == null) {
			return;
		}
		currentDisplayable = displayable;
		if (GameState.display.getCurrent() != displayable) {
			GameState.display.setCurrent(displayable);
		}
	}

	public void startApp() {
		setDisplay(currentDisplayable);
		// Only resume the game when the canvas is on screen, not while another displayable is
		// shown.
		if (currentDisplayable == gameCanvas) {
			GameState.resume();
		}
	}

	public void run() {
		GameState.runDepth++;
		try {
			// Each case matches a pending task slot; unknown states do nothing but still clear
			// their slot below.
			switch(GameState.state) {
			case 0:
				MenuController.reset();
				break;
			case 2:
				// open the stored URL, then quit
				platformRequest((String)GameState.args[0]);
				// Short pause so the platform request is issued before the MIDlet exits.
				ThreadUtil.sleep(100L);
				notifyDestroyed();
				break;
			case 3:
				notifyDestroyed();
				break;
			case 4:
				SpriteSlots.stepHistory();
				break;
			case 5:
				LevelManager.advanceStage();
				break;
			}
		} catch(Exception exception) {
			exception.printStackTrace();
			DebugLog.debugPrint("Ex in Game.run() (trace=\"" + DebugLog.lastMessage + "\"): " + exception.toString(), true);
		}
		GameState.runDepth--;
		// Runs even after an exception, so the same state can be queued again.
		GameState.pendingTasks[GameState.state] = null;
	}

	public final String getPropertyOrDefault(String key, String fallback) {
		String value = getAppProperty(key);
		if(value == null) {
			return fallback;
		}
		// Present values are trimmed; the fallback is returned unchanged.
		return value.trim();
	}
}
