/*
 * Loads a level as a sequence of numbered steps, keeping all of its state in static fields.
 * loadLevel clears the resource cache and resets the camera, node table and sprite pool. It then
 * sets keys 0x107 and 0xE0 plus the level on a type-1 sprite, or, when a demo or restricted limit
 * blocks the level, only makes sure a type-0 sprite exists. setStart records the resource ids and
 * rewinds stage to 0. beginTransition freezes the game and launches thread 5. Each call to
 * advanceStage runs the step for the current stage, then moves to the next stage and unfreezes.
 */
import java.io.DataInputStream;

public final class LevelManager {
	/**
	 * This is the level last passed to loadLevel, and restartLevel loads it again.
	 */
	public static int currentLevel;

	public static int startEntities;
	public static int startMap;
	public static int startTileSet;
	public static int startSpriteSet;
	/**
	 * This is the step that the next advanceStage call runs; steps 0 to 5 do work, and a value
	 * above 5 means the sequence is finished.
	 */
	public static int stage;

	/**
	 * While this is set, stages 1 and 2 skip reloading the tile set and the map; stage 5 clears
	 * it.
	 */
	public static boolean reloading;
	public static boolean busy;

	public static final int getLevel() {
		return currentLevel;
	}

	public static void resetSubsystems() {
		Camera.resetView();
		Camera.followSpriteId = Camera.focusSpriteId = -1;
		NodeTable.reset();
		Sprite.resetPool();
	}

	public static void loadLevel(int target) {
		currentLevel = target;

		ResourceManager.mNoCache = false;
		ResourceManager.mCache.clear();
		System.gc();
		resetSubsystems();

		// The demo limit applies only when demo mode is on and GameControl.stage is above 0;
		// restricted mode caps the limit at 18. Example: at demo stage 3 the limit is 4, so target
		// 4 takes the type-0 path.
		if((!MenuScreen.isDemoEnabled() || GameControl.stage <= 0) && !GameControl.restrictedLevels) {
			int id = NodeTable.findSlotFor(1);

			if(id == -1)
				id = NodeTable.acquireSlot(Sprite.spawn(1, 0, 0));

			// Both keys go onto the same type-1 sprite, whether it was found or newly spawned at
			// the origin.
			Sprite.setValueByKey(id, 0x107);
			Sprite.setValueByKey(id, 0xE0 + target);
		} else {
			int limit = 0;
			if(MenuScreen.isDemoEnabled() && GameControl.stage > 0)
				limit = (GameControl.stage + 1);
			if(GameControl.restrictedLevels)
				limit = 18;
			// A target at or past the limit sets no level keys; the method only ensures that a
			// type-0 sprite exists.
			if(target >= limit) {
				int id = NodeTable.findSlotFor(0);
				if(id == -1) 
					NodeTable.acquireSlot(Sprite.spawn(0, 0, 0));
				return;
			}
			int id = NodeTable.findSlotFor(1);

			if(id == -1)
				id = NodeTable.acquireSlot(Sprite.spawn(1, 0, 0));

			Sprite.setValueByKey(id, 0x107);
			Sprite.setValueByKey(id, 0xE0 + target);
		}
	}

	public static void beginTransition() {
		// A transition starts only while steps remain and thread slot 5 is empty, so repeated
		// requests during a running transition do nothing.
		if(stage <= 5 && GameControl.threads[5] == null) {
			busy = true;
			GameControl.setFrozen(true);
			GameControl.launchThread(5, null);
		}

	}

	public static void advanceStage() {
		switch (stage) {
		case 0:
			// Table 8 is always applied first; the current level's table is then added unless it
			// is also 8, so no table is applied twice.
			applyArchetypeTable(8);

			if(currentLevel != 8)
				applyArchetypeTable(currentLevel);
			break;

		case 1: 
			if(!reloading && startTileSet != MapManager.loadedTileSet)
				MapManager.loadTileSet(startTileSet);
			break;

		case 2:
			if(!reloading && startMap != MapManager.loadedMap) 
				MapManager.loadMap(startMap);
			break;
			
		case 3:
			// On the first run the view is sized to the buffer minus 32 rows; on later runs it is
			// only reset.
			if(Camera.viewWidth == 0 && Camera.viewHeight == 0)
				Camera.setViewSize(GameControl.bufferWidth, GameControl.bufferHeight - 32);
			else
				Camera.resetView();
			break;

		case 4:
			// For entity set 0x11, a triple is added for each archetype-1 entry from index 2
			// upward; entryCounts[1] stays 0 until archetype 1 is loaded, and then no triple is
			// added.
			if(startEntities == 0x11)
				for(int i = 0x2; i < SpriteGlu.entryCounts[0x1]; i++)
					NodeTable.addTriple(0x43, 0x1, i, 0x1);

			loadEntities(startEntities);
			break;

		case 5:
			ResourceManager.closeStream();
			busy = false;
			reloading = false;
			break;

		default:
			break;
		}
		
		// These lines run on every call, even past stage 5, so stage keeps increasing and the game
		// is always unfrozen.
		System.gc();
		stage++;
		GameControl.setFrozen(false);
		busy = false;
	}

	public static void restartLevel() {
		reloading = true;
		// loadLevel also calls resetSubsystems, so a restart resets everything twice.
		resetSubsystems();
		loadLevel(currentLevel);
	}

	private static void loadEntities(int id) {
		id += 0x0300011F;

		try {
			DataInputStream is = ResourceManager.getResourceStream(id);

			short numLevelEntities = is.readShort();

			Sprite[] pa = new Sprite[numLevelEntities];
			int[] xa = new int[numLevelEntities];
			int[] ya = new int[numLevelEntities];

			// first pass : create entities
			for(int i = 0; i < numLevelEntities; i++) {
				try {
					int temp = is.readShort();
					// The sign bit of the short is the flip flag and the low 15 bits are the type;
					// for example, 0x8005 gives a flipped sprite of type 5.
					boolean flip =  (temp & ~0x7FFF) != 0;
					int type = temp & 0x7FFF;
					int tx = is.readUnsignedShort();
					int ty = is.readUnsignedShort();
					// Tile coordinates are scaled by 1024/24; for example, tx 3 gives (3 << 10) /
					// 24 = 128.
					xa[i] = ((tx << 10) / 24);
					ya[i] = ((ty << 10) / 24);

					pa[i] = Sprite.spawn(type, xa[i], ya[i]);
					pa[i].flagged = flip;
				} catch(Exception ex1) {
					System.out.println("Exception in LevelManager.LoadEntities(): " + i);
				}
			}

			// second pass : register entities and drop them onto the ground
			for(int i = 0; i < numLevelEntities; i++) {
				try {
					// If the first pass failed for this entry, pa[i] is null, and the exception
					// that follows is caught for that entry alone.
					NodeTable.acquireSlot(pa[i]);

					pa[i].updateKeys(0);
					int id2;
					id2 = pa[i].lookupValue(0x6);
					// A sprite with key 6 is moved down to the ground if a hit is found within
					// 1024 units below its start.
					if(id2 != -1) {
						boolean collided = MapManager.collideVertical(xa[i], ya[i], 1, 1, ya[i] + 1024);
						if(collided) {
							int hitY = MapManager.getHitY();
							pa[i].posY = hitY;
						}
					}

					// Every loaded entity starts out not alive and not drawable.
					pa[i].alive = false;
					pa[i].drawable = false;
				} catch(Exception ex2) {
					System.out.println("Exception in LoadEntities()");
				}
			}
		} catch (Exception ex) {
			System.out.println("LevelManager.loadEntities() : EXCEPTION");
			ex.printStackTrace();
		}

		// The stream is closed even after an exception, because this line sits outside the try
		// block.
		ResourceManager.closeStream();
	}

	public static void setStart(int entitiesId, int mapId, int tileId, int spriteSet) {
		startEntities = entitiesId;
		startMap = mapId;
		startTileSet = tileId;
		startSpriteSet = spriteSet;

		// Rewinding stage here makes the next transition start again at step 0.
		stage = 0;
	}

	public static final void requestTransition() {
		beginTransition();
	}

	private static void applyArchetypeTable(int i) {
		i += 0x250A0116;
		int[] keys = ResourceManager.getKeyset(i);
		ResourceManager.removeFromCache(i);

		// Each string is fetched and its result is discarded; by this point the keyset itself has
		// already been removed from the cache.
		for(int j = 0; j < keys.length; j++)
			ResourceManager.getString(keys[j]);

	}

	public final static int stepsRemaining() {
		if(stage > 5)
			return 0;
		// Stage 0 gives 6, stage 5 gives 1, and any stage above 5 gives 0.
		return (5 - stage + 1);
	}
}
