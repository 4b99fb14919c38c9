/**
 * Moves a horizontal selector kept in an entity's bar entry or screen-x entry. cycleLevelText adds
 * the stored offset to the base x and, with a bar entry, wraps the result within base to base plus
 * the current level. It then writes the result back and relinks an animation chosen by the
 * distance from base. postSettingEvents, for an entity with neither entry, removes key 0x31 and
 * relinks the focus sprite to match the level, sound and vibrate settings.
 */
public final class LevelPicker {
	public static final int capacity = Sprite.cellSize;

	public static final void cycleLevelText(Sprite entity, int entryIndex) {
		int resEntry = entity.lookupValue('\'');
		int baseX = 0;
		if(resEntry != -1) {
			baseX = HealthBarRender.getBarX(resEntry);
		}
		int xyEntry = entity.lookupValue(0x21);
		if(xyEntry != -1) {
			baseX = SpriteSlot.getScreenX(xyEntry);
		}
		int currentBaseX = readValue2(entryIndex);
		boolean reset = false;
		// -32767 or 0 marks an unset base, so the first call stores the current x as base and,
		// with a bar entry, jumps to base plus the current level.
		if(currentBaseX == -32767 || currentBaseX == 0) {
			currentBaseX = baseX;
			writeValue2(entryIndex, baseX);
			reset = true;
		}
		int offset = readValue1(entryIndex);
		int targetX = baseX + offset;
		if(resEntry != -1) {
			int currentLevel = LevelProgress.getCurrentLevel();
			if(targetX < currentBaseX) {
				targetX = currentBaseX + currentLevel;
			}
			if(targetX > currentBaseX + currentLevel) {
				targetX = currentBaseX;
			}
			if(reset) {
				targetX = currentBaseX + currentLevel;
			}
		}
		int delta = FixedMath.abs(targetX - currentBaseX);
		if(resEntry != -1) {
			HealthBarRender.setBarX(resEntry, targetX);
		}
		if(xyEntry != -1) {
			SpriteSlot.setScreenX(xyEntry, targetX);
		}
		// Example: a distance of 3 gives 0x1EF; distances above 10 are held at 0x1F6.
		int animId = 0x1EC + delta;
		if(animId > 0x1F6) {
			animId = 0x1F6;
		}
		NodeTable.relinkByIndex(entity.slotIndex, animId);
	}

	public static final void postSettingEvents(Sprite entity) {
		int resEntry = entity.lookupValue('\'');
		int xyEntry = entity.lookupValue(0x21);
		if(resEntry != -1 || xyEntry != -1) {
			return;
		}
		entity.removeKey(0x31);
		int slotIndex = Camera.getFocusSpriteId();
		boolean levelChanged = LevelProgress.isLevelChanged();
		if(levelChanged) {
			NodeTable.relinkByIndex(slotIndex, 0x11C);
		} else {
			NodeTable.relinkByIndex(slotIndex, 0x11B);
		}
		boolean musicOn = LevelProgress.isSoundOn();
		boolean sfxOn = LevelProgress.isVibrateOn();
		int musicAnim = musicOn ? 0x1FC : 0x1FD;
		int sfxAnim = sfxOn ? 0x1FE : 0x1FF;
		NodeTable.relinkByIndex(slotIndex, musicAnim);
		NodeTable.relinkByIndex(slotIndex, sfxAnim);
	}

	private static int readValue1(int entryIndex) { return Sprite.slotValues[entryIndex + 1]; }
	private static int readValue2(int entryIndex) { return Sprite.slotValues[entryIndex + 2]; }
	private static void writeValue2(int entryIndex, int value) { Sprite.slotValues[entryIndex + 2] = value; }
}
