/*
 * Runs the game's front end as a numbered state machine. update reads the softkey flags once per
 * call, runs the handler for the current state and, when a handler picks a nonzero next state,
 * calls setState. setState builds that state's menu, timers and softkey mapping, then stores the
 * state. Values of 100 and above hand update, paint and reset to FrameTimer. The boot path is 2,
 * 3, then 4 or 5, then 6, the title animation 9 to 13 (state 12 launches thread 0), the splash
 * frames in 14, and finally 21, which resets the game at 100. Static fields such as frameCounter,
 * currentSprite and spriteFrames are shared by update, setState and paint, so the state that
 * enters must set them before they are used.
 */
import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class CommandTable {
	/**
	 * Starts at 2, so the first update only moves to 3 and the blocking load runs on the next
	 * call.
	 */
	public static int state = 2;
	/**
	 * Holds the state that was current before the last setState below 100; back keys and "no"
	 * answers return to it.
	 */
	public static int prevState = 0;
	/**
	 * Set by the question screens when the selected text equals resource string 570360449, which
	 * loadStrings puts at index 0 of the yes/no list.
	 */
	public static boolean answeredYes;
	public static String strCurrCmd;
	/**
	 * Recreated by states 22, 32, 46 and 47; buildMenuItems clears and reuses this vector, so one
	 * of those states must have created it first.
	 */
	private static Vector menuItems;
	private static String[] selItems;
	private static String[] selItemsQuestionPlain;
	private static String[] selItemsPauseGame;
	private static String[] selItemsInGame_Exit;
	private static String[] selItemsPlain;
	/**
	 * Advanced by update and read modulo 4 and 3 to pick progress and icon animation frames.
	 */
	public static int startAssistCounter;
	/**
	 * Load progress from 0 to 100, set by loadSprites and used by paint in state 12 to size the
	 * bar.
	 */
	public static int percent_LoadData;
	public static String maintext;
	public static int soundIds[];
	/**
	 * One past the index of the keyset entry 33555064 in loadSprites, so it equals frameIndex
	 * right after setState(14) has shown that entry.
	 */
	public static int selectedFrame;
	public static TileImage selectedSprite;
	public static int PlayerLevel;

	/**
	 * Values of 100 or more skip the menu setup and prevState bookkeeping: they are stored and
	 * passed straight to FrameTimer.resetGame.
	 */
	public static void setState(int state) {
		// Passed to SoftKeys.updateCommands at the end; states that show a menu or text set 1, 2
		// or 3, and any other state keeps 0.
		int cmd = 0; // default softkey mapping
		if (state >= 100) {
			CommandTable.state = state;
			FrameTimer.resetGame(state);
			return;
		}
		if (CommandTable.state != prevState) {
			prevState = CommandTable.state;
		}
		switch (state) {
		case 4:
			TextMenu.showItems(ResourceManager.mTypes, null);
			cmd = 1;
			break;
		case 6:
			// Without settings the sound question is skipped: sound is turned off, the layout is
			// built here and the parameter is changed to 9. That means 9 is stored at the end, but
			// case 9's body and its sound are not run.
			if (GameControl.noSettings) {
				SoundPlayer.soundEnabled = false;
				initLayout();
				TextMenu.active = false;
				state = 9;
			} else {
				strCurrCmd = ResourceManager.getString(570360422);
				TextMenu.showItemsWithFocus(selItemsQuestionPlain, strCurrCmd, true);
				cmd = 1;
			}
			break;
		case 9:
			// The yes/no path (6 answered in update, then 9) reaches here without a layout, so it
			// is built before the title slides in.
			initLayout();
			SoundPlayer.play(184549632, false);
			break;
		case 10:
			// In state 10, frameCounter counts ticks of the repeating 250 ms timer and indexes
			// spriteFrames, so the three title frames show for about 250 ms each before state 11.
			frameCounter = 0;
			currentX = baseX;
			currentY = baseY;
			Timers.startRepeating(1, 250);
			break;
		case 11:
			// Shows the whole title for a single 800 ms timer, ended early by any key.
			currentSprite = titleSprite;
			Timers.start(1, 800);
			break;
		case 12:
			// Runs thread slot 0 while paint draws the loading bar from percent_LoadData.
			GameControl.launchThread(0, null);
			break;
		case 13:
			// frameCounter now accumulates elapsed milliseconds for the band wipe that paint
			// draws, until the 1000 ms timer fires.
			frameCounter = 0;
			Timers.start(1, 1000);
			break;
		case 14:
			// Each entry shows the next frame and advances frameIndex; update re-enters 14 when
			// timer 0 (3000 ms) expires or a confirm key is pressed. With four frames, the calls
			// show indices 0, 1 and 2, and the fourth call clears the sequence and switches to 21.
			timeout = 3000;
			int len = spriteFrames.length - 1;
			if (frameIndex < len) {
				currentSprite = spriteFrames[frameIndex];
				frameIndex++;
			} else {
				currentSprite = null;
				spriteFrames = null;
				frameIndex = 0;
				GameControl.firstPaint = true;
				state = 21;
			}
			break;

		// Confirmation screens
		case 16:
			// The question screens share the two-item yes/no list and mapping 3; update handles
			// their answers together.
			strCurrCmd = ResourceManager.getString(570360473);
			TextMenu.showItemsWithFocus(selItemsQuestionPlain, strCurrCmd, true);
			cmd = 3;
			break;
		case 17:
			// With cheats off, state 17 is still stored but no question is shown and the mapping
			// stays 0.
			if (GameControl.cheatsEnabled) {
				strCurrCmd = ResourceManager.getString(570360461);
				TextMenu.showItemsWithFocus(selItemsQuestionPlain, strCurrCmd,
						true);
				cmd = 3;
			}
			break;
		case 18:
			strCurrCmd = ResourceManager.getString(570360471);
			TextMenu.showItemsWithFocus(selItemsQuestionPlain, strCurrCmd, true);
			cmd = 3;
			break;

		case 22:
			// update matches the selected text against the same resource strings, so the entries
			// depend on legacyMode, the level-changed flag, upsellEnabled and noSettings.
			menuItems = new Vector(20);
			if (GameControl.legacyMode) {
				menuItems.addElement(ResourceManager.getString(570360442));
			}
			// When the level has changed, the entry built from 570360472 replaces the one from
			// 570360411; update sends it to state 40 instead of 30.
			boolean bLevelChanged = LevelProgress.isLevelChanged();
			if (GameControl.legacyMode) {
				menuItems.addElement(ResourceManager.getString(570360445));
			} else if (bLevelChanged) {
				menuItems.addElement(ResourceManager.getString(570360472));
			} else {
				menuItems.addElement(ResourceManager.getString(570360411));
			}
			if (GameControl.upsellEnabled) {
				menuItems.addElement(ResourceManager.getString(570360414));
			}
			if (!GameControl.noSettings) {
				menuItems.addElement(ResourceManager.getString(570360425));
			}
			menuItems.addElement(ResourceManager.getString(570360412));
			menuItems.addElement(ResourceManager.getString(570360443));
			menuItems.addElement(ResourceManager.getString(570360420));

			// Kept until runAction 4 or 5 clears it.
			selItems = StringUtil.vectorToArray(menuItems);
			TextMenu.showItems(selItems, null);
			cmd = 1;
			break;

		case 27:
			// Labels are rebuilt from the current sound and vibrate flags each time the options
			// screen opens.
			TextMenu.showItems(buildMenuItems(),
					ResourceManager.getString(570360425));
			cmd = 3;
			break;

		case 28:
			// The wrap width leaves 20 px of margin, so a 240 px buffer wraps at 220.
			TextMenu.showItemsPlain(TextMenu.wrapText(ResourceManager.getString(570360418),
					GameControl.bufferWidth - 20), ResourceManager.getString(570360412));
			cmd = 2;
			break;

		case 29:
			TextMenu.showItemsPlain(TextMenu.wrapText(maintext, GameControl.bufferWidth - 20),
					ResourceManager.getString(570360443));
			cmd = 2;
			break;

		case 32:
			menuItems = new Vector(5);
			menuItems.addElement(ResourceManager.getString(570360469));
			menuItems.addElement(ResourceManager.getString(570360438));
			menuItems.addElement(ResourceManager.getString(570360412));
			if (!GameControl.noSettings) {
				menuItems.addElement(ResourceManager.getString(570360425));
			}
			menuItems.addElement(ResourceManager.getString(570360430));
			selItemsPauseGame = StringUtil.vectorToArray(menuItems);
			TextMenu.showItems(selItemsPauseGame, null);
			cmd = 1;
			break;

		case 34:
			if (GameControl.legacyMode) {
				MenuScreen.setMode(3);
			}
			break;

		case 40:
			// The text id is 570360244 plus the level, so level 2 reads 570360246. The wrap width
			// subtracts twice the icon width: 240 px with 16 px icons gives 208.
			PlayerLevel = LevelProgress.getCurrentLevel();
			int iconWidth = 0;
			// smallIcons takes priority over iconSprite; if both are null the full buffer width is
			// used.
			if (smallIcons != null) {
				iconWidth = smallIcons[0].getWidth();
			} else if (iconSprite != null) {
				iconWidth = iconSprite.getWidth();
			}
			TextMenu.showItemsPlain(TextMenu.wrapText(
					ResourceManager.getString(570360244 + PlayerLevel),
					GameControl.bufferWidth - (iconWidth << 1)),
					ResourceManager.getString(570360460));
			cmd = 3;
			break;

		case 41:
			strCurrCmd = ResourceManager.getString(570360423);
			TextMenu.showItemsWithFocus(selItemsQuestionPlain, strCurrCmd, true);
			cmd = 3;
			break;

		case 45:
			if (GameControl.legacyMode) {
				MenuScreen.setMode(4);
			}
			break;

		case 46:
			menuItems = new Vector(5);
			menuItems.addElement(ResourceManager.getString(570360438));
			menuItems.addElement(ResourceManager.getString(570360430));
			selItemsInGame_Exit = StringUtil.vectorToArray(menuItems);
			strCurrCmd = ResourceManager.getString(570360450);
			TextMenu.showItemsWithFocus(selItemsInGame_Exit, strCurrCmd, true);
			cmd = 3;
			break;
		case 47:
			menuItems = new Vector(2);
			menuItems.addElement(ResourceManager.getString(570360449));
			menuItems.addElement(ResourceManager.getString(570360453));
			selItemsPlain = StringUtil.vectorToArray(menuItems);
			TextMenu.showItems(selItemsPlain, ResourceManager.getString(0));
			cmd = 1;
			break;
		}
		// Runs for every state below 100, including those without a case, which get mapping 0.
		SoftKeys.updateCommands(cmd);
		// Stored last so that cases which reassigned the parameter (6 to 9, 14 to 21) take effect.
		CommandTable.state = state;
	}

	/**
	 * frameCounter has different units per state: milliseconds in 9 and 13, timer ticks in 10.
	 */
	private static int frameCounter, currentX, currentY;
	private static int slideDistance, centredY, baseX, baseY;
	private static TileImage titleSprite, currentSprite,
			spriteFrames[];
	public static String strLoading;
	public static TileImage progressSprite;
	private static int frameDelay;
	public static TileImage smallIcons[],
			iconSprite;
	/**
	 * frameIndex is the position in the splash sequence; timeout is the delay for timer 0 in state
	 * 14.
	 */
	private static int countImgs_LoadData, frameIndex, timeout;

	/**
	 * Needs titleSprite, which is loaded in state 5. Frames 0 and 1 are 43 and 57 px crops of the
	 * title and frame 2 is the whole title. slideDistance is (width + titleWidth) / 2 because + binds
	 * tighter than >>: 240 and 120 give 180.
	 */
	private static void initLayout() {
		int h = titleSprite.getHeight();
		spriteFrames = new TileImage[3];
		spriteFrames[0] = new TileImage(titleSprite, 0, 0, 43, h);
		spriteFrames[1] = new TileImage(titleSprite, 0, 0, 57, h);
		spriteFrames[2] = titleSprite;
		frameCounter = 0;
		slideDistance = GameControl.bufferWidth + titleSprite.getWidth() >> 1;
		// Top y that centres the title vertically; a 320 px buffer and a 40 px title give 140.
		centredY = (GameControl.bufferHeight - h) / 2;
		baseX = (GameControl.bufferWidth - titleSprite.getWidth()) / 2;
		baseY = centredY;
	}

	public static void update(int elapsed) {
		// Flags are sampled once per call; every handler below sees the same values.
		boolean triggered = (SoftKeys.pressedKeys != 0);
		boolean confirm = SoftKeys.isFlagSet(16777216)
				|| SoftKeys.isFlagSet(4194304);
		boolean back = SoftKeys.isFlagSet(2097152);
		// 0 means stay in the current state, so no handler uses 0 as a target.
		int nextState = 0;

		// frameDelay counts 2, 1, 0. While load progress is 0 or 100 the counter advances once
		// every three calls; between 1 and 99 frameDelay stays 0, so it advances every call.
		if (frameDelay <= 0) {
			if (percent_LoadData <= 0 || percent_LoadData > 99) {
				frameDelay = 2;
			}
			startAssistCounter++;
		} else {
			frameDelay--;
		}
		// State 6 has no case in the switch; its answer is handled here, saved with the settings,
		// and leads to the title animation in 9.
		if (confirm && state == 6) {
			answeredYes = ResourceManager.getString(570360449).equals(
					TextMenu.selectCurrent());
			if (answeredYes) {
				SoundPlayer.soundEnabled = true;
			} else {
				SoundPlayer.soundEnabled = false;
			}
			GameControl.saveSettings();
			nextState = 9;
		}
		// Reset every call so that states other than 9 draw at the centred base position; state 9
		// overrides both values.
		currentX = baseX;
		currentY = baseY;

		switch (state) {
		case 2:
			// Assigned directly rather than through setState, so no softkey update or prevState
			// change happens.
			state = 3;
			break;

		case 3:
			ResourceManager.loadInitData();
			GameControl.readDescriptor(false);
			GameControl.resizeBuffer(((Displayable) GameControl.canvas).getWidth(),
					((Displayable) GameControl.canvas).getHeight());
			GameControl.loadSettings();
			BitmapFont.setFont(Font.getDefaultFont(), 16777215, 0);
			loadFonts();
			progressSprite = new TileImage(
					ResourceLoader.loadData(33555088));
			// The keyset must hold at least three entries, one for each of the three small icons.
			int keyset[] = ResourceManager.getKeyset(621412950);
			smallIcons = new TileImage[3];
			for (int i = 0; i < 3; i++) {
				smallIcons[i] = new TileImage(
						ResourceLoader.loadData(keyset[i]));
			}
			iconSprite = new TileImage(
					ResourceLoader.loadData(33555058));
			// The resource picker appears only when there are several entries and none is chosen
			// yet (index -1).
			if (ResourceManager.hasMultipleEntries()
					&& ResourceManager.mCurrentIndex == -1) {
				// show resource selection
				nextState = 4;
			} else {
				ResourceManager.getResources(ResourceManager.getKeyset(621412949));
				nextState = 5;
			}
			break;

		case 4:
			if (confirm) {
				// TextMenu.selectedIndex indexes mNames while state 4 listed mTypes, so both
				// arrays are expected to be in the same order.
				ResourceManager
						.selectEntry(ResourceManager.mNames[TextMenu.selectedIndex]);
				ResourceManager.getResources(ResourceManager.getKeyset(621412949));
				nextState = 5;
			}
			break;

		case 5:
			// Strings and the title sprite must exist before state 6 shows the yes/no list and
			// initLayout reads titleSprite.
			loadStrings();
			nextState = 6;
			break;

		case 9:
			// title slides in while bouncing
			frameCounter += Math.min(elapsed, 200);
			if (triggered) {
				nextState = 12;
				break;
			}
			if (frameCounter > 1500) {
				nextState = 10;
				break;
			}
			// time runs from -250 to 249 every 500 ms, and 62500 is 250 squared. currentY
			// therefore goes from centredY at each edge to 0 in the middle, giving three bounces.
			// currentX slides from bufferWidth to bufferWidth - slideDistance. For 240/120 that is 240
			// down to 60, which equals baseX.
			int time = frameCounter % 500 - 250;
			currentY = centredY * (time * time) / 62500;
			currentX = GameControl.bufferWidth - slideDistance + slideDistance
					* (1500 - frameCounter) / 1500;
			currentSprite = spriteFrames[0];
			break;

		case 10:
			if (triggered) {
				nextState = 12;
				break;
			}
			// Each 250 ms tick moves to the next frame; once frameCounter reaches the array
			// length, state 11 takes over.
			if (Timers.tick(1, elapsed)) {
				frameCounter++;
			}
			if (frameCounter < spriteFrames.length) {
				currentSprite = spriteFrames[frameCounter];
			} else {
				nextState = 11;
			}
			break;

		case 11:
			if (triggered || Timers.tick(1, elapsed)) {
				nextState = 12;
			}
			break;
		case 12:
			// wait until the loading thread has finished
			if (GameControl.threads[0] == null) {
				nextState = 13;
			}
			break;
		case 13:
			// Until a key or the timer, elapsed time is added for paint's band thickness; after
			// that titleSprite is released and the splash sequence begins.
			if ((triggered || Timers.tick(1, elapsed)) == false) {
				frameCounter += elapsed;
				break;
			}
			titleSprite = null;
			nextState = 14;
			break;
		case 14:
			// The first update in 14 starts timer 0. Later, an expiry or the 16777216 flag alone
			// (not 4194304) re-enters 14 through setState to show the next frame.
			if (!Timers.isActive(0)) {
				Timers.start(0, timeout);
				break;
			}
			if (!Timers.tick(0, elapsed)) {
				if (!SoftKeys.isFlagSet(16777216)) {
					break;
				}
			}
			// advance to the next splash image
			nextState = 14;
			break;

		case 16:
		case 18:
		case 41:
			// "Yes" differs per state: 16 stops sound and goes to 39, 41 runs action 7 and goes to
			// 101, and 18 runs action 2, which calls setState(21) itself and leaves nextState at
			// 0.
			if (confirm) {
				answeredYes = ResourceManager.getString(570360449).equals(
						TextMenu.selectCurrent());
				if (answeredYes) {
					if (state == 16) {
						SoundPlayer.stop();
						nextState = 39;
					} else if (state == 41) {
						runAction(7);
						nextState = 101;
					} else if (state == 18) {
						runAction(2);
					}
				} else {
					nextState = prevState;
				}
			}
			if (back) {
				nextState = prevState;
			}
			break;

		case 17:
			if (GameControl.cheatsEnabled) {
				if (confirm) {
					answeredYes = ResourceManager.getString(570360449).equals(
							TextMenu.selectCurrent());
					if (answeredYes) {
						// Record stores 0 to 3 are deleted, then settings are reloaded and the
						// level and progress reset before action 2 restarts play.
						for (int i = 0; i < 4; i++) {
							RecordStorage.deleteStore(i);
						}
						GameControl.loadSettings();
						PlayerLevel = 0;
						LevelProgress.resetProgress();
						runAction(2);
					} else {
						nextState = 22;
					}
				}
				if (back) {
					nextState = 22;
				}
			}
			break;

		case 21:
			nextState = 100;
			FrameTimer.resetGame(100);
			break;

		case 27:
			if (confirm) {
				String temp = TextMenu.selectCurrent();
				int select = 0;
				// select is 1 only for vibrate and 0 otherwise, so after the rebuild focus returns
				// to the toggled line or the top. startsWith is used because buildMenuItems
				// appends an on/off suffix to each label.
				if (temp.startsWith(ResourceManager.getString(570360432))) {
					toggleOption(select);
				} else if (temp
						.startsWith(ResourceManager.getString(570360474))) {
					toggleOption(++select);
				} else if (GameControl.cheatsEnabled) {
					if (temp.startsWith(ResourceManager
							.getString(570360431))) {
						nextState = 17;
					}
				}
				TextMenu.showItems(buildMenuItems(),
						ResourceManager.getString(570360425));
				TextMenu.setSelectedIndex(select);
			}
			if (back) {
				// Option changes are saved only when leaving with back.
				GameControl.saveSettings();
				nextState = prevState;
			}
			break;

		case 28:
		case 29:
			if (back) {
				nextState = prevState;
			}
			break;

		case 30:
			nextState = 101;
			runAction(4);
			break;

		case 32:
			if (confirm) {
				String temp = TextMenu.selectCurrent();
				if (temp.equals(ResourceManager.getString(570360438))) {
					nextState = 41;
				} else if (temp.equals(ResourceManager.getString(570360412))) {
					nextState = 28;
				} else if (temp.equals(ResourceManager.getString(570360425))) {
					nextState = 27;
				} else if (temp.equals(ResourceManager.getString(570360430))) {
					nextState = 18;
				} else {
					// Any item not matched above, here the entry from 570360469, runs action 6.
					runAction(6);
					nextState = 101;
				}
			}
			// Held keys are cleared on every update in the pause menu, not only after a selection.
			SoftKeys.clearKeysDown();
			break;

		case 34:
		case 43:
		case 45:
			if (GameControl.legacyMode) {
				MenuScreen.updateScroll();
			}
			break;

		case 35:
			if (GameControl.legacyMode) {
				GameCanvas.openUrl(GameControl.midlet,
						GameControl.localeSetting);
				SoundPlayer.stop();
				runAction(2);
			}
			break;

		case 37:
			if (GameControl.upsellEnabled) {
				GameCanvas.openUrl(GameControl.midlet,
						GameControl.upsellUrl);
				SoundPlayer.stop();
				nextState = 22;
			}
			break;

		case 40:
			if (confirm) {
				TextMenu.active = false;
				runAction(5);
				nextState = 101;
			}
			if (back) {
				nextState = prevState;
			}
			break;

		case 46:
			if (confirm) {
				String temp = TextMenu.selectCurrent();
				if (temp.equals(ResourceManager.getString(570360430))) {
					nextState = 18;
				} else {
					nextState = 41;
				}
			}
			if (back) {
				nextState = 18;
			}
			break;

		case 47:
			if (confirm) {
				if (TextMenu.selectCurrent().equals(
						ResourceManager.getString(570360449))) {
					GameCanvas.openUrl(GameControl.midlet,
							GameControl.upsellUrl);
					SoundPlayer.stop();
					nextState = 22;
				} else if (TextMenu.selectCurrent().equals(
						ResourceManager.getString(570360453))) {
					nextState = 22;
				}
			}
			// falls through to the shared selection handling
		case 22:
			// The inner switch handles only 22, so for 47 the confirm result comes from the block
			// above.
			if (confirm) {
				String temp = TextMenu.selectCurrent();
				switch (state) {
				case 22:
					if (temp.equals(ResourceManager.getString(570360411))) {
						nextState = 30;
					} else if (temp.equals(ResourceManager.getString(570360472))) {
						nextState = 40;
					} else if (temp.equals(ResourceManager.getString(570360425))) {
						nextState = 27;
					} else if (temp.equals(ResourceManager.getString(570360412))) {
						nextState = 28;
					} else if (temp.equals(ResourceManager.getString(570360443))) {
						nextState = 29;
					} else if (temp.equals(ResourceManager.getString(570360414))) {
						nextState = 37;
					} else if (temp.equals(ResourceManager.getString(570360420))) {
						nextState = 16;
					} else if (GameControl.legacyMode) {
						if (temp.equals(ResourceManager.getString(570360442))) {
							nextState = 35;
						} else if (temp.equals(ResourceManager.getString(570360445))) {
							nextState = 34;
						}
					}
					break;
				}
			}
			break;
		}
		// FrameTimer returns the next state for in-game states; 0 keeps the current one.
		if (state >= 100) {
			nextState = FrameTimer.updateFrame(elapsed);
		}
		if (nextState != 0) {
			// setState runs inside update, so the new state's menu and timers exist before paint.
			setState(nextState);
		}
		// Message boxes and the menu tick on every call, whatever the state.
		MessageBox.handleInput(elapsed);
		TextMenu.tick();
	}

	/**
	 * Every path returns 100. Actions 4 to 7 relink the node holding resource 102 to a different
	 * index through restoreResource.
	 */
	public static int runAction(int action) {
		switch (action) {
		case 1:
			GeometryUtil.pendingRequest = -1;
			break;
		case 2:
			GeometryUtil.pendingRequest = -1;
			// Subsystems are reset, a sprite is spawned if no slot holds id 0, and state 21 then
			// leads back into play at 100.
			LevelManager.resetSubsystems();
			int slot = NodeTable.findSlotFor(0);
			if (slot == -1) {
				Sprite sprite = Sprite.spawn(0, 0, 0);
				NodeTable.acquireSlot(sprite);
			}
			setState(21);
			selItemsPauseGame = null;
			break;
		case 3:
			GeometryUtil.pendingRequest = -1;
			// Relinks the node found for resource 102 to index 464.
			slot = NodeTable.findSlotFor(102);
			int id = NodeTable.getNodeId(slot);
			NodeTable.relinkByIndex(id, 464);
			break;
		case 4:
			restoreResource(102, 461);
			selItems = null;
			break;
		case 5:
			restoreResource(102, 462);
			selItems = null;
			break;
		case 6:
			restoreResource(102, 523);
			break;
		case 7:
			restoreResource(102, 473);
			break;
		}
		return 100;
	}

	/**
	 * Clears the pending request through action 1 first. If no slot holds oldRsc nothing is
	 * relinked, and the request is cleared again either way.
	 */
	private static void restoreResource(int oldRsc, int newRsc) {
		runAction(1);
		int slot = NodeTable.findSlotFor(oldRsc);
		if (slot != -1) {
			int id = NodeTable.getNodeId(slot);
			NodeTable.relinkByIndex(id, newRsc);
		}
		GeometryUtil.pendingRequest = -1;
	}

	public static void paint(Graphics g) {
		// The menu overlay at the end is drawn in both branches; MessageBox is drawn only below
		// 100.
		if (state >= 100) {
			FrameTimer.paintPause(g);
		} else {
			switch (state) {
			case 2:
			case 3:
			case 5:
				// While in state 3 message box 0 is opened on every paint behind the placeholder
				// text.
				if (state == 3) {
					MessageBox.open(0);
				}
				ScreenFill.resetClip(g);
				ScreenFill.fillScreen(g, 0);
				g.setColor(0xFFFFFF);
				g.drawString("...", GameControl.bufferWidth / 2,
						GameControl.bufferHeight / 2, Graphics.HCENTER
								| Graphics.TOP);
				break;

			case 9:
			case 10:
			case 11:
				GameControl.firstPaint = true;
				if (currentSprite != null) {
					currentSprite.draw(g, currentX, currentY);
				}
				break;

			case 12:
				GameControl.firstPaint = true;
				titleSprite.draw(g, baseX, baseY);
				// With a progress sprite the bar fills (lineWidth - 4) * percent / 100 px, so
				// lineWidth 180 at 50% gives 88 px, and the sprite is centred on the bar's end.
				// Otherwise an outlined box as wide as the title, 10 px tall, is filled 6 px high.
				if (progressSprite != null) {
					int refX = 0;
					int refY = GameControl.bufferHeight
							- (BitmapFont.getLineHeight() << 1);
					int lineWidth = GameControl.bufferWidth
							- progressSprite.getWidth()
							- BitmapFont.stringWidth(strLoading) - 5;
					int y2 = progressSprite.getHeight() >> 1;
					BitmapFont.drawString(
							g,
							strLoading,
							GameControl.bufferWidth
									- BitmapFont.stringWidth(strLoading) - 5,
							refY - (BitmapFont.getLineHeight() >> 1),
							Graphics.TOP | Graphics.LEFT);
					g.setColor(0x076E8C);
					g.fillRect(refX, refY - 2, ((lineWidth - 4))
							* percent_LoadData / 100, y2 - 2);
					drawFrameSprite(g, refX + ((lineWidth - 4)) * percent_LoadData
							/ 100 - (progressSprite.getWidth() >> 1), refY
							- (progressSprite.getHeight() >> 1));
				} else {
					int refX = GameControl.bufferWidth >> 1;
					int refY = baseY + titleSprite.getHeight()
							+ BitmapFont.getLineHeight() + 10;
					int lineWidth = titleSprite.getWidth();
					int y2 = 0;
					BitmapFont.drawString(g, strLoading, refX, refY,
							Graphics.HCENTER | Graphics.TOP);
					refX -= lineWidth >> 1;
					refY += 1 + BitmapFont.getLineHeight();
					g.setColor(0xF2B700);
					g.drawRect(refX, refY, lineWidth - 1, 9);
					g.fillRect(refX + 2, refY + 2, (lineWidth - 4)
							* percent_LoadData / 100, y2 + 6);
				}
				break;

			case 13:
				// horizontal bands grow over the title
				GameControl.firstPaint = true;
				g.setColor(0);
				titleSprite.draw(g, baseX, baseY);
				// Thickness is height * ms * 4 / 1000 / 10 / 3 + 1: a 60 px title at 500 ms gives
				// 120000, then 120, 12, 4, plus 1, so 5 lines in each of the 10 bands.
				int bandThickness = titleSprite.getHeight() * frameCounter * 4;
				bandThickness = (bandThickness / 1000) / 10 / 3 + 1;
				for (int j = 0; j < 10; j++) {
					int x2 = titleSprite.getWidth();
					int y2 = currentY + titleSprite.getHeight() * j
							/ 10;
					for (int i = 0; i < bandThickness; i++) {
						g.drawLine(currentX, y2 + i, currentX + x2, y2 + i);
					}
				}
				break;

			case 14:
				ScreenFill.resetClip(g);
				int scrY = 0;
				// The frame for selectedFrame sits on black with scrY = (H - h/2) / 2; a 320 px
				// screen and a 100 px frame give 135, so its top is at 85. Other frames are
				// centred on white.
				if (frameIndex == selectedFrame) {
					ScreenFill.fillScreen(g, 0);
					scrY = (GameControl.bufferHeight - (currentSprite
							.getHeight() >> 1)) >> 1;
				} else {
					ScreenFill.fillScreen(g, 0xFFFFFF);
					scrY = GameControl.bufferHeight >> 1;
				}
				currentSprite.drawAt(g, GameControl.bufferWidth >> 1, scrY
						- (currentSprite.getHeight() >> 1), Graphics.TOP | Graphics.HCENTER);
				if (frameIndex == selectedFrame
						&& spriteFrames[selectedFrame] != null) {
					spriteFrames[selectedFrame].drawAt(g,
							GameControl.bufferWidth >> 1,
							GameControl.bufferHeight
									- spriteFrames[selectedFrame].getHeight(),
							Graphics.TOP | Graphics.HCENTER);
				}
				if (MenuScreen.isDemoEnabled() && frameIndex == selectedFrame) {
					g.setColor(0xFFFFFF);
					g.drawString(
							ResourceManager.getString(570360454), GameControl.bufferWidth >> 1,
							scrY + currentSprite.getHeight()
									+ (currentSprite.getHeight() >> 4) + 0, Graphics.TOP
									| Graphics.HCENTER);
				}
				break;
			}
			MessageBox.paint(g);
		}
		// MenuScreen draws the overlay for state 34 only in legacy mode, and always for 43 and 45;
		// every other state uses TextMenu.
		if ((GameControl.legacyMode && state == 34)
				|| state == 45 || state == 43) {
			MenuScreen.paintMenu(g);
		} else {
			TextMenu.paintMenu(g);
		}
	}

	/**
	 * Option 0 flips sound, stopping playback first and playing a sample if it is now on; any
	 * other value flips vibration and vibrates 800 if it is now on. Nothing is saved here.
	 */
	private static void toggleOption(int option) {
		if (option == 0) {
			SoundPlayer.stop();
			SoundPlayer.soundEnabled = !SoundPlayer.soundEnabled;
			if (SoundPlayer.soundEnabled) {
				SoundPlayer.play(184549633, false);
			}
		} else {
			SoundPlayer.vibrateEnabled = !SoundPlayer.vibrateEnabled;
			if (SoundPlayer.vibrateEnabled) {
				SoundPlayer.vibrate(800);
			}
		}
	}

	/**
	 * Each label is a prefix, a space and the on or off string; state 27 matches on the prefix.
	 * The vibrate line is left out when reserved2 is set.
	 */
	private static String[] buildMenuItems() {
		menuItems.removeAllElements();
		String temp = ResourceManager.getString(570360432) + " ";
		temp += SoundPlayer.soundEnabled ? ResourceManager
				.getString(570360446) : ResourceManager
				.getString(570360459);
		menuItems.addElement(temp);

		if (!GameControl.reserved2) {
			temp = ResourceManager.getString(570360474) + " ";
			temp += SoundPlayer.vibrateEnabled ? ResourceManager
					.getString(570360446) : ResourceManager
					.getString(570360459);
			menuItems.addElement(temp);
		}
		if (GameControl.cheatsEnabled) {
			menuItems.addElement(ResourceManager.getString(570360431));
		}
		return StringUtil.vectorToArray(menuItems);
	}

	private static void loadStrings() {
		strLoading = ResourceManager.getString(570360452);
		String temp[] = new String[2];
		temp[0] = ResourceManager.getString(570360449);
		temp[1] = ResourceManager.getString(570360453);
		// Order matters: index 0 is the string compared when answeredYes is set.
		selItemsQuestionPlain = temp;
		titleSprite = new TileImage(
				ResourceLoader.loadData(33555068));
		// The title is removed from the cache once it has been wrapped in a TileImage.
		ResourceManager.removeFromCache(33555068);
		SoftKeys.okLabel = ResourceManager.getString(570360462)
				.toCharArray();
		SoftKeys.leftLabelChars = ResourceManager.getString(570360468)
				.toCharArray();
		SoftKeys.rightLabelChars = ResourceManager.getString(570360455)
				.toCharArray();
		ResourceManager.closeStream();
	}

	private static void loadFonts() {
		BitmapFont.load(33555091, 50332281);
	}

	/**
	 * Progress goes 0, 20, 40, 60, 100 as stages finish. Caching is switched off only while the
	 * splash frames load.
	 */
	public static void loadSprites() {

		int keyset[];
		percent_LoadData = 0;
		keyset = ResourceManager.getKeyset(621412952);
		countImgs_LoadData = 0;
		percent_LoadData = 20;
		ResourceManager.mNoCache = true;
		spriteFrames = new TileImage[keyset.length];
		for (int i = 0; i < keyset.length; i++) {
			spriteFrames[i] = new TileImage(
					ResourceLoader.loadData(keyset[i]));
			if (keyset[i] == 33555064) {
				// Stores i + 1 because setState(14) increments frameIndex right after showing
				// index i.
				selectedFrame = i + 1;
				selectedSprite = new TileImage(
						ResourceLoader.loadData(keyset[i]));
			}
			countImgs_LoadData++;
		}
		soundIds = ResourceManager.getKeyset(621412619);
		ResourceManager.mNoCache = false;
		percent_LoadData = 40;
		SpriteGlu.loadTables();
		percent_LoadData = 60;
		percent_LoadData = 100;
		NodeTable.init(ResourceManager
				.getResourceStream(50332287), 60);
		// %S becomes the version string, then %N is replaced in the result; the text is shown by
		// state 29.
		CommandTable.maintext = StringUtil.replaceAll(
				ResourceManager.getString(570360465),
				"%S", GameControl.versionString);

		CommandTable.maintext = StringUtil.replaceAll(CommandTable.maintext,
				"%N", ResourceManager.getString(570360439));

		percent_LoadData = 100;
		ResourceManager.closeStream();
	}

	public static void drawFrameSprite(Graphics g, int x, int y) {
		// The counter modulo 4 cycles four looks: a plain draw, then frames 5, 3 and 6. A counter
		// of 6 gives 2, so frame 3.
		switch (startAssistCounter % 4) {
		case 0:
			progressSprite.draw(g, x, y);
			return;
		case 1:
			progressSprite.drawFrame(g, x, y, Graphics.TOP | Graphics.LEFT, 5);
			return;
		case 2:
			progressSprite.drawFrame(g, x, y, Graphics.TOP | Graphics.LEFT, 3);
			return;
		case 3:
			progressSprite.drawFrame(g, x, y, Graphics.TOP | Graphics.LEFT, 6);
			break;
		default:
			break;
		}

	}

	public static void drawIcon(Graphics g, int x, int y, boolean alternate) {
		// The counter modulo 3 picks one of three icons; alternate selects frame 6 instead of 5.
		int idx = startAssistCounter % 3;
		smallIcons[idx > smallIcons.length ? 0 : idx].drawFrame(g, x, y,
				Graphics.TOP | Graphics.LEFT, (alternate) ? 6 : 5);
	}

}
