/*
 * Drives the MIDlet: createCanvas builds the canvas and sizes the buffer, readDescriptor copies
 * application properties into static settings, and loadSettings and saveSettings keep a
 * fixed-layout record in RecordStorage. runGameLoop advances CommandTable under the midlet lock
 * and repaints, and paintFrame draws under the same lock. The statics paused, frozen, interrupted
 * and repaintNeeded are shared by these paths. Clearing gameThread is how a pause, the exit state
 * or an exception ends the loop.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameControl
{
	/**
	 * Read from Glu-Canvas-Variance and added to every height passed to resizeBuffer.
	 */
	public static int heightOffset;
	public static int bufferWidth;
	public static int bufferHeight;
	public static boolean doubleBuffered;
	public static String versionString;
	
	public static GameCanvas canvas;
	public static Game_KNIGHT midlet;
	public static Display display;

	/**
	 * The loop keeps running only while this equals runningThread, so setting it to null stops the
	 * loop after the current frame.
	 */
	public static Thread gameThread;
	/**
	 * Six slots; launchThread fills one slot with a new thread on the midlet.
	 */
	public static Thread[] threads;
	public static int threadSlot;
	public static Object[] threadArgs;
	
	/**
	 * paintFrame draws only while this is true and clears it afterwards; the loop sets it before
	 * each repaint.
	 */
	public static boolean repaintNeeded;
	public static boolean paused;
	public static boolean interrupted;
	/**
	 * While frozen, the loop skips input and CommandTable updates but still repaints whenever the
	 * game is not paused.
	 */
	private static boolean frozen;
	public static Image backBuffer;
	
	public static String localeSetting;
	
	public static int defaultLevel;
	public static int level;
	public static int reserved1;
	public static int stage;
	public static int mode;
	public static boolean legacyMode;
	public static int[] stageTable;
	public static int runDepth;		// background tasks running
	// Demo mode, set by MenuScreen.setMode(1) from the Glu-Demo-* properties
	public static boolean demoUrlValid;
	public static int demoPlayLimit;
	public static int demoTimeLimit;
	public static int demoGamesLeft;
	public static boolean restrictedLevels;
	
	public static void setFrozen(boolean frozen) {
		GameControl.frozen = frozen;
	}
	public static boolean cheatsEnabled;
	
	public static String upsellUrl;		//URL of upsell page
	public static boolean upsellEnabled;	//true when upsell is enabled and a URL is set
	public static boolean settingsPending;

	public static boolean reserved2;

	static {
		repaintNeeded = true;
		// The game starts paused, so the first resumeGame call is the one that clears it and
		// starts the game thread.
		paused = true;
		interrupted = false;
		backBuffer = null;
		mode = 0;
		threads = new Thread[6];
		reserved2 = false;
		settingsPending = true;
	}
	
	public static final GameCanvas createCanvas() {
		canvas = new GameCanvas();
		canvas.setCommandListener(canvas);
		display = Display.getDisplay((Game_KNIGHT)midlet);
		// parseInt throws NumberFormatException on a non-numeric property value. heightOffset is
		// set before resizeBuffer because resizeBuffer adds it.
		heightOffset = Integer.parseInt(midlet.getPropertyOrDefault("Glu-Canvas-Variance", "0"));
		resizeBuffer(canvas.getWidth(), canvas.getHeight());
		return canvas;
	}
	
	public static final void readDescriptor(boolean f_Debug) {
		// In debug mode no property is read, so every setting keeps its static default.
		if(f_Debug) return;
		
		versionString = midlet.getPropertyOrDefault("MIDlet-Version", "0.0.0");
		// The default codes -6 and -7 are used when the descriptor gives no soft key codes.
		SoftKeys.softLeftKey = Integer.parseInt(midlet.getPropertyOrDefault("Glu-Left-Key-Code", String.valueOf(-6)));
		SoftKeys.softRightKey = Integer.parseInt(midlet.getPropertyOrDefault("Glu-Right-Key-Code", String.valueOf(-7)));
		SoftKeys.backKey = Integer.parseInt(midlet.getPropertyOrDefault("Glu-Back-Key-Code", String.valueOf(-999999)));
		final boolean b2 = StringUtil.parseBoolean(midlet.getPropertyOrDefault("Glu-Softkey-Reverse", null));
		SoftKeys.initSoftKeys(b2);

		MenuScreen.setMode(1);

		if (legacyMode){
			// In legacy mode a positive stage is remapped through stageTable, so stage 3 becomes
			// 4; the stage must be below 13, the table's length.
			if (stage > 0) stage = stageTable[stage];
		}
		settingsPending = false;

		final boolean upsellEnabled = StringUtil.parseBoolean(midlet.getPropertyOrDefault("Glu-Upsell-Enabled", null));
		upsellUrl = midlet.getPropertyOrDefault("Glu-Upsell-URL", null);
		// Upsell counts as enabled only when the flag is true and the URL is non-null and
		// non-empty.
		GameControl.upsellEnabled = (upsellEnabled && upsellUrl != null && !upsellUrl.equals(""));
		reserved2 = false;

		final boolean noSettings = StringUtil.parseBoolean(midlet.getPropertyOrDefault("Glu-No-Settings", null));
		GameControl.noSettings = noSettings;
		
		GameControl.doubleBuffered = StringUtil.parseBoolean(midlet.getPropertyOrDefault("Glu-Use-Double-Buffer", null));
		cheatsEnabled = StringUtil.parseBoolean(midlet.getPropertyOrDefault("Glu-Cheats-Enable", null));
		
		ResourceManager.useRawIds = StringUtil.parseBoolean(midlet.getPropertyOrDefault("Glu-Test-Localisation", null));

		// A threshold of 0 turns off the idle pause in runGameLoop.
		GameControl.idleThreshold = Integer.parseInt(midlet.getPropertyOrDefault("Glu-Idle-Threshold", "0"));
		String selectEntry;
		if ((selectEntry = midlet.getPropertyOrDefault("Glu-Locale", null)) == null) {
			selectEntry = "en";
		}
		ResourceManager.selectEntry(selectEntry);
	}
	
	
	public static int idleThreshold = 0;
	
	/**
	 * Reads record 1 of store 0 in the order saveSettings writes it: vibrate flag, level-changed
	 * flag, then the current level as a byte. A read failure deletes the store and throws. Without
	 * a store, vibration defaults to on. In legacy mode the level comes from the first byte of
	 * store 2, or from defaultLevel.
	 */
	public static final void loadSettings() {
		boolean loaded = false;
		if (RecordStorage.storeExists(0)) {
			try {
				final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(RecordStorage.readRecord(0, 1)));
				SoundPlayer.vibrateEnabled = dataInputStream.readBoolean();
				LevelProgress.levelChanged = dataInputStream.readBoolean();
				LevelProgress.currentLevel = dataInputStream.readByte();
				loaded = true;
			}
			catch (IOException ex) {
				ex.printStackTrace();
				
				RecordStorage.deleteStore(0);
				throw new RuntimeException("Control: " + " Could not load settings");
			}
		}
		if (!loaded) {
			SoundPlayer.vibrateEnabled = true;
		}
		if(GameControl.legacyMode){
			if (RecordStorage.storeExists(2)) 
			{	            
				byte[] dataBlock = RecordStorage.readRecord(2, 1);
				level = dataBlock[0];	               
			} 
			else 
			{
				level = GameControl.defaultLevel;    
			}
		}
	}
	
	/**
	 * The three fields take three bytes, one byte each, so 509 zero bytes are appended and the
	 * record is 512 bytes long.
	 */
	public static final void saveSettings() {
		try {
			final ByteArrayOutputStream out = new ByteArrayOutputStream(512);
			final DataOutputStream dataOutputStream = new DataOutputStream(out);
			dataOutputStream.writeBoolean(SoundPlayer.vibrateEnabled);
			dataOutputStream.writeBoolean(LevelProgress.levelChanged);
			dataOutputStream.writeByte(LevelProgress.currentLevel);
			// Pad the record to a fixed 512 bytes
			int difference = 512 - out.size();
            while (difference-- > 0) {
                out.write(0);
            }
			out.close();
			RecordStorage.writeRecord(0, 1, out.toByteArray());
		}
		catch (IOException ex) {
			ex.printStackTrace();
			throw new RuntimeException("Control: " + " Could not save settings");
		}
	}
	
	/**
	 * The back buffer is recreated only when double buffering is on and the new size is larger in
	 * either dimension, or no buffer exists yet; a smaller size keeps the larger image. The camera
	 * view is resized only when MapManager.version is above 0.
	 */
	public static final void resizeBuffer(final int width, int bufferHeight) {
		bufferHeight += GameControl.heightOffset;
		if (doubleBuffered && (bufferHeight > GameControl.bufferHeight || width > GameControl.bufferWidth || backBuffer == null)) {
			backBuffer = null;
			backBuffer = Image.createImage(width, bufferHeight);
		}
		GameControl.bufferWidth = width;
		GameControl.bufferHeight = bufferHeight;
		if (MapManager.version > 0) {
			Camera.setViewSize(GameControl.bufferWidth, GameControl.bufferHeight);
		}
	}
	
	private static void startGameThread() {
		lastTimeMillis = System.currentTimeMillis();
		// The time base is reset so the pause is not counted as frame time; a thread is created
		// only when none is set.
		frameDelta = 1000;
		if (gameThread == null)
		{
			gameThread = new Thread((Runnable)canvas);
			gameThread.start();
		}
	}
	
	public static Thread runningThread;
	
	private static long lastTimeMillis;
	
	private static long frameDelta;
	
	private static long elapsedTotal;
	
	public static int unlimitedFrameRate = 0;
	
	public static final void runGameLoop() {
		Thread thread = Thread.currentThread();
		synchronized (canvas) {
			// Under the canvas lock, a thread waits in 50 ms steps while another thread holds the
			// loop, and gives up if it is no longer the current game thread.
			while (GameControl.runningThread != null) {
				if (GameControl.gameThread != thread) {
					return;
				}
				RandomUtil.sleep(50L);
			}
			GameControl.runningThread = thread;
		}
		while (gameThread == runningThread) {
			interrupted = false;
			try {
				// Wait until at least 10 ms have passed since the last frame
				long now, elapsed = (now = System.currentTimeMillis()) - lastTimeMillis;
				// This busy-waits until at least 10 ms have passed since the last frame.
				while (elapsed<10){
					now = System.currentTimeMillis();
					elapsed = now - lastTimeMillis;
				}
				lastTimeMillis = now;
				// A gap over one second, such as one spent paused, is replaced by the previous
				// frame's delta, so CommandTable never receives the whole gap as one step.
				if (elapsed > 1000L) {
					elapsed = frameDelta;
				}
				frameDelta = elapsed;
				// A frame slower than a positive idleThreshold calls pauseGame(false), which sets
				// interrupted and stops sound but leaves paused false, so the loop keeps running.
				if(frameDelta>idleThreshold)
				if(idleThreshold>0){pauseGame(false);}
				if(!paused&&!frozen){
				synchronized (midlet) {
					// Keys held since the last frame become this frame's pressed keys, and the
					// held set is cleared for the next frame.
					SoftKeys.pressedKeys = SoftKeys.heldKeys;
					SoftKeys.heldKeys = 0;
					CommandTable.update((int)elapsed);
				}
				// State 39 ends the game: the loop stops, then either the nextMidlet URL is opened
				// or the MIDlet is destroyed.
				if (CommandTable.state == 39) {
					gameThread = null;
					if (GameControl.nextMidlet != null) {
						GameCanvas.openUrl(midlet, GameControl.nextMidlet);
					}
				else {
					((MIDlet)midlet).notifyDestroyed();
				}
				}}
				else {
					RandomUtil.sleep(50L);
				}
				
				if(!paused){
					repaintNeeded = true;
					canvas.repaint();
					canvas.serviceRepaints();
				}

				long sleepMillis = 100L;
				if (GameControl.unlimitedFrameRate == 0) {
					// Frames are paced to about 128 ms: an update that took 40 ms sleeps 88 ms,
					// and one that took 128 ms or more does not sleep. With unlimitedFrameRate
					// set, the sleep is a fixed 100 ms.
					sleepMillis = Math.max(128L - elapsed, 0L);
				}
				GameControl.elapsedTotal += elapsed;
				if (sleepMillis > 0L) {
					RandomUtil.sleep(sleepMillis);
				}
			}
			catch (Exception ex) {
				// Any exception is logged with the last debug message and stops the loop by
				// clearing gameThread.
				ex.printStackTrace();
				DebugLog.debugPrint(new StringBuffer().append("Ex in Control.run() (trace=\"").append(DebugLog.lastMessage).append("\"): ").append(ex.toString()).toString(), true);
				gameThread = null;
			}
		}
		// Releasing the loop lets a waiting thread take over at the check above.
		runningThread = null;
	}

    /**
     * Set again by pauseGame, so the first paint after a pause clears the screen to colour 0.
     */
    public static boolean firstPaint = true;

    public static final void paintFrame(final Graphics graphics) {
    	if(!repaintNeeded) {return;}
        try {
            Graphics graphics2;
            if (GameControl.doubleBuffered && GameControl.backBuffer != null) {
                graphics2 = GameControl.backBuffer.getGraphics();
            }
            else {
                graphics2 = graphics;
            }
            if (firstPaint) {
                ScreenFill.resetClip(graphics2);
                ScreenFill.fillScreen(graphics2, 0);
                firstPaint = false;
            }
			// The midlet lock keeps painting from running while the loop updates CommandTable.
			synchronized (midlet) {
                CommandTable.paint(graphics2);
				SoftKeys.paintSoftKeys(graphics2);
            }
			// While interrupted, the drawn frame is covered with colour 0 and the back buffer is
			// not copied. The loop clears the flag at the start of each iteration.
			if (interrupted) {
                ScreenFill.resetClip(graphics2);
				ScreenFill.fillScreen(graphics2, 0);
			}else if (GameControl.doubleBuffered && GameControl.backBuffer != null) {
				graphics.drawImage(GameControl.backBuffer, 0, 0, 0);
			}
            repaintNeeded = false;
        }catch (Exception ex){
            ex.printStackTrace();
            DebugLog.debugPrint(new StringBuffer().append("Ex in Control.paint() (trace=\"").append(DebugLog.getLastMessage()).append("\"): ").append(ex.toString()).toString(), true);
            gameThread = null;}
    }
	
	/**
	 * With stopThread true the game thread also stops and paused is set. interrupted is set even when
	 * already paused.
	 */
	public static final void pauseGame(final boolean stopThread) {
		// When already paused, only interrupted is set. With a CommandTable state of 100 or more,
		// value 414 is sent to the camera's focus sprite, or to the first node of class 0 when
		// there is no focus sprite.
		if (!paused) {
			SoundPlayer.stop();
			if (stopThread) {
				gameThread = null;
				paused = true;
				ResourceManager.mBusy = true;
			}
			SoftKeys.clearKeysDown();
			firstPaint = true;
			if (CommandTable.state >= 100) {
				final int nodeId = NodeTable.findSlotFor(0);
				int targetId = -1;
				if ((targetId = Camera.getFocusSpriteId()) == -1) {
					targetId = NodeTable.getNodeId(nodeId);
				}
				Sprite.setValueByKey(targetId, 414);
			}
		}
		interrupted = true;
	}
	
	public static void resumeGame() {
		 // Only acts when paused, so calling it twice does not start a second thread.
		 if (paused){
		    paused = false;
		    ResourceManager.mBusy = false;
		    startGameThread();
		}
	}
	
	public static String nextMidlet = null;
	
	public static final void launchThread(final int threadSlot, final Object[] threadArgs) {
		// The slot and args are kept in the shared statics, and the started thread runs the
		// midlet's run method.
		GameControl.threadSlot = threadSlot;
		GameControl.threadArgs = threadArgs;
		(GameControl.threads[threadSlot] = new Thread((Runnable)midlet)).start();
	}
	
	static {
		localeSetting = null;
		reserved2 = false;
		noSettings = false;
		// Thirteen entries, indexed by stage in readDescriptor.
		stageTable = new int[] {
			1, 1, 3, 4, 7, 8, 9, 11, 12, 13, 15, 16, 17
		};
	}
	public static boolean noSettings = false;
}
