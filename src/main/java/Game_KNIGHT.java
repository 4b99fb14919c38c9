/*
 * Runs the MIDlet lifecycle. The constructor registers the MIDlet with GameControl, builds the
 * canvas and reads the descriptor. startApp shows the remembered screen and resumes the game only
 * when that screen is the canvas. pauseApp pauses the game. setDisplay ignores null and records a
 * screen even when it is already current, so a later startApp restores it.
 */
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet entry point; it also serves as the Runnable for queued background tasks, dispatched on
 * GameControl.threadSlot, read once when the task starts.
 */
public class Game_KNIGHT extends MIDlet implements Runnable {
	private static Displayable currentDisplayable;
	
	private static GameCanvas gameCanvas;

	public Game_KNIGHT() {
		GameControl.midlet = this;
		currentDisplayable = gameCanvas = GameControl.createCanvas();
		GameControl.readDescriptor(true);
	}

	public void destroyApp(boolean unconditional) {
	}

	public void pauseApp() {
		GameControl.pauseGame(true);
	}

	public static void setDisplay(Displayable displayable) {
		if (displayable == null) {
			return;
		}
		currentDisplayable = displayable;
		if (GameControl.display.getCurrent() != displayable) {
			GameControl.display.setCurrent(displayable);
		}
	}

	public void startApp() {
		setDisplay(currentDisplayable);
		if (currentDisplayable == gameCanvas) {
			GameControl.resumeGame();
		}
	}

	public void run() {
		final int slot = GameControl.threadSlot;
		GameControl.runDepth++;
		try {
			switch(slot) {
			case 0:
				CommandTable.loadSprites();
				break;
			case 2:
				// open the stored URL, then quit
				platformRequest((String)GameControl.threadArgs[0]);
				RandomUtil.sleep(100L);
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
		// runDepth and the thread table entry are released after the catch, so a task that throws
		// still frees its slot for a new launch.
		GameControl.runDepth--;
		GameControl.threads[slot] = null;
	}

	public final String getPropertyOrDefault(String key, String fallback) {
		String value = getAppProperty(key);
		if(value == null) {
			return fallback;
		}
		// Descriptor values are trimmed; the fallback comes back unchanged.
		return value.trim();
	}
}
