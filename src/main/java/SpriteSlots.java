/*
 * Manages 48 SceneRenderer slots addressed by 1-based ids, a history of recorded pairs and a
 * one-entry measure cache. Calls that change what a slot shows clear cachedIndex, so the next
 * measure runs again. queueLoad starts background task 4, which runs stepHistory while the game is
 * frozen. After a pushHistory, the first stepHistory disables SpriteGlu entries missing from the
 * history; later calls each re-enable one recorded pair, newest first.
 */
import javax.microedition.lcdui.Graphics;

public final class SpriteSlots {
	public static int cachedIndex;
	public static int cachedKind;
	public static int animState;
	public static boolean active;

	public static int resultB;
	public static int resultC;
	public static int resultD;
	public static int resultE;

	public static byte[] slotUsed;
	public static SceneRenderer[] slots;
	public static int slotCount;

	/**
	 * Each pair takes two bytes, so 60 bytes hold 30 pairs; pair k sits at 2k and 2k + 1, and
	 * values outside -128 to 127 wrap.
	 */
	public static byte[] slotHistory = new byte[60];
	/**
	 * False after pushHistory until the next stepHistory finishes its disabling pass; while true,
	 * stepHistory re-enables instead.
	 */
	private static boolean historyDirty;

	public static void initSlots() {
		cachedIndex = -1;
		slotUsed = new byte[48];
		slots = new SceneRenderer[48];
		for(int i = 0; i < 48; i++) {
			slots[i] = new SceneRenderer();
			slots[i].hitTestOnly = true;
		}
	}

	public static void clearSlotUsage() {
		for(int i = 0; i < 48; i++) {
			slotUsed[i] = 0;
		}
	}

	public static int allocateSlot() {
		for(int i = 0; i < 48; i++) {
			if(slotUsed[i] == 0) {
				slotUsed[i] = 1;
				// Ids are index + 1, so 0 is never handed out and -1 means all 48 are taken.
				return i + 1;
			}
		}
		return -1;
	}

	public static void freeSlot(int slotId) {
		// A freed id may be handed out again with other geometry, so the measure cache is cleared.
		cachedIndex = -1;
		SceneRenderer slot = getSlot(slotId);
		slot.reset();
		slot.setOrigin(0, 0);
		slot.restoreSize();
		slotUsed[slotId - 1] = 0;
	}

	public static void setArchetype(int slotId, int x, int y) {
		cachedIndex = -1;
		getSlot(slotId).setOrigin(x, y);
	}

	public static final void setSlotField(int slotId, int field) {
		// Seeking shows another frame, so the measure cache is cleared.
		cachedIndex = -1;
		getSlot(slotId).setRotation(field);
	}

	public static void setAnimation(int slotId, int x, int y, boolean repeat) {
		cachedIndex = -1;
		SceneRenderer slot = getSlot(slotId);
		slot.setFrame(x, y, repeat);
	}

	public static final int getSlotField(int slotId) {
		return getSlot(slotId).frame;
	}

	public static void paintSlot(int slotId, int x, int y, Graphics g) {
		SceneRenderer slot = getSlot(slotId);
		slot.setOffset(x, y);
		slot.paint(g);
	}

	public static final boolean isSlotReady(int slotId) {
		return getSlot(slotId).isDone();
	}

	public static final int getSlotTile(int slotId) {
		return getSlot(slotId).cells[0][7];
	}

	public static void setSlotValue(int slotId, int value) {
		getSlot(slotId).setTransform(value);
		cachedIndex = -1;
	}

	public static final int getSlotCount() {
		return slotCount;
	}

	public static void queueLoad() {
		// Starts only when history exists and task 4 isn't running; stepHistory unfreezes and
		// clears busy when it ends.
		if(slotCount > 0 && GameControl.threads[4] == null) {
			LevelManager.busy = true;
			GameControl.setFrozen(true);
			GameControl.launchThread(4, null);
		}
	}

	public static void pushHistory(int a, int b) {
		historyDirty = false;
		int index = slotCount << 1;
		slotHistory[index] = (byte)a;
		slotHistory[index + 1] = (byte)b;
		slotCount++;
	}

	public static void stepHistory() {
		if(!historyDirty) {
			boolean[][] activated = SpriteGlu.activated;
			if(activated != null) {
				for(int i = 0; i < activated.length; i++) {
					if(activated[i] == null) {
						continue;
					}
					for(int j = 0; j < activated[i].length; j++) {
						boolean keep = true;
						if(activated[i][j]) {
							for(int slot = 0; slot < slotCount; slot++) {
								int index = slot << 1;
								// An activated entry stays only when a recorded pair matches both
								// indices; e.g. with pair (2,5) stored, activated[2][5] is kept.
								if(slotHistory[index] == i && slotHistory[index + 1] == j) {
									keep = false;
									break;
								}
							}
							if(keep) {
								SpriteGlu.disableEntry(i, j);
								System.gc();
								// If disabling nulled this row, the inner loop stops.
								if(activated[i] == null) {
									break;
								}
							}
						}
					}
				}
			}
			if(!LevelManager.reloading && LevelManager.startMap != MapManager.loadedMap) {
				MapManager.clearMapData();
			}
			if(!LevelManager.reloading && LevelManager.startTileSet != MapManager.loadedTileSet) {
				MapManager.clearTileSet();
			}
			System.gc();
			historyDirty = true;
		} else
		if(slotCount > 0) {
			int index = (slotCount - 1) << 1;
			SpriteGlu.enableEntry(slotHistory[index], slotHistory[index + 1]);
			System.gc();
			// The stream closes once the oldest pair, at index 0, is re-enabled.
			if(index == 0) {
				ResourceManager.closeStream();
			}
			slotCount--;
		}
		GameControl.setFrozen(false);
		LevelManager.busy = false;
	}

	public static int measureB0(int slotId) {
		measureSlot(slotId, 0);
		return resultB;
	}

	public static int measureC0(int slotId) {
		measureSlot(slotId, 0);
		return resultC;
	}

	public static int measureD0(int slotId) {
		measureSlot(slotId, 0);
		return resultD;
	}

	public static int measureE0(int slotId) {
		measureSlot(slotId, 0);
		return resultE;
	}

	public static int measureB2(int slotId) {
		measureSlot(slotId, 2);
		return resultB;
	}

	public static int measureB3(int slotId) {
		measureSlot(slotId, 3);
		return resultB;
	}

	public static int measureC3(int slotId) {
		measureSlot(slotId, 3);
		return resultC;
	}

	public static int measureB1(int slotId) {
		measureSlot(slotId, 1);
		return resultB;
	}

	public static int measureC1(int slotId) {
		measureSlot(slotId, 1);
		return resultC;
	}

	public static int measureD1(int slotId) {
		measureSlot(slotId, 1);
		return resultD;
	}

	private static void measureSlot(int slotId, int type) {
		// Repeat calls for the same id and type return at once; cachedIndex is kept only when the
		// slot reports a hit.
		if(cachedIndex == slotId && type == cachedKind) {
			return;
		}
		cachedKind = type;
		SceneRenderer slot = getSlot(slotId);
		animState = 0;
		// Types 0 to 3 map to animState 1, 5, 3 and 4; any other type leaves it 0.
		switch(type) {
		case 0:
			animState = 1;
			break;
		case 1:
			animState = 5;
			break;
		case 2:
			animState = 3;
			break;
		case 3:
			animState = 4;
			break;
		}
		if(slot.hasHit()) {
			cachedIndex = slotId;
		} else {
			cachedIndex = -1;
			resultE = 0;
			resultD = 0;
			resultC = 0;
			resultB = 0;
		}
	}

	private static final SceneRenderer getSlot(int slotId) {
		// Id 1 maps to slots[0]; an id of 0 or -1 throws ArrayIndexOutOfBoundsException.
		return slots[slotId - 1];
	}
}
