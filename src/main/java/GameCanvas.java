import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * The game's full-screen Canvas, its own CommandListener and the game thread's Runnable.
 * SoftKeys draws the soft key labels and reads the raw soft key codes. openUrl starts task slot 2
 * of Game_KNIGHT.run (platformRequest, then exit).
 */
public final class GameCanvas extends Canvas implements Runnable, CommandListener {

	public GameCanvas() {
		// In full-screen mode SoftKeys draws the soft key labels.
		setFullScreenMode(true);
	}

	public void run() {
		// The game loop runs on the thread this Runnable is given to.
		GameControl.runGameLoop();
	}

	protected void paint(Graphics g) {
		GameControl.paintFrame(g);
	}

	// Keys and commands take the midlet lock, under which the game loop snapshots the keys.
	protected void keyPressed(int keyCode) {
		synchronized (GameControl.midlet) {
			SoftKeys.handleKey(keyCode, true);
		}
	}

	protected void keyReleased(int keyCode) {
		synchronized (GameControl.midlet) {
			SoftKeys.handleKey(keyCode, false);
		}
	}

	public void commandAction(Command command, Displayable displayable) {
		synchronized (GameControl.midlet) {
			SoftKeys.handleCommand(command);
		}
	}

	protected void sizeChanged(int w, int h) {
		// The back buffer follows every new canvas size.
		GameControl.resizeBuffer(w, h);
	}

	public static void openUrl(Game_KNIGHT midlet, String url) {
		// The url is the only element of task slot 2's arguments.
		GameControl.launchThread(2, new Object[] { url });
	}
}
