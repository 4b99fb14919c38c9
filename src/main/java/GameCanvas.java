import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * The game's lcdui Canvas, built once by GameControl.createCanvas, which also makes it its own
 * CommandListener. Derived from its callers: GameControl.startGameThread runs it as the game
 * thread's Runnable, and GameControl/SoftKeys hold it as a Canvas and a Displayable. Full screen,
 * since SoftKeys draws its own labels in the bottom corners and reads the raw soft key codes.
 * openUrl feeds task slot 2 of Game_KNIGHT.run (platformRequest, then exit).
 */
public final class GameCanvas extends Canvas implements Runnable, CommandListener {

	public GameCanvas() {
		setFullScreenMode(true);
	}

	public void run() {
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
		GameControl.resizeBuffer(w, h);
	}

	public static void openUrl(Game_KNIGHT midlet, String url) {
		GameControl.launchThread(2, new Object[] { url });
	}
}
