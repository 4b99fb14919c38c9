import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The settings record (gaps/shell.md 6): GameControl.saveSettings writes it and loadSettings reads
 * it back; LevelProgress saves through it and keeps to the demo limit.
 */
public class ShellSettingsTest {

	@Before
	public void setUp() throws Exception {
		Emu.start();
		RecordStorage.deleteStore(0);
		GameControl.demoUrlValid = false;
		LevelProgress.currentLevel = 0;
		LevelProgress.levelChanged = false;
	}

	@Test
	public void settingsSurviveAReload() {
		SoundPlayer.vibrateEnabled = false;
		LevelProgress.currentLevel = 7;
		LevelProgress.levelChanged = true;
		GameControl.saveSettings();
		assertEquals(512, RecordStorage.readRecord(0, 1).length);
		SoundPlayer.vibrateEnabled = true;
		LevelProgress.currentLevel = 0;
		LevelProgress.levelChanged = false;
		GameControl.loadSettings();
		assertFalse(SoundPlayer.vibrateEnabled);
		assertEquals(7, LevelProgress.currentLevel);
		assertTrue(LevelProgress.levelChanged);
	}

	@Test
	public void withoutAStoreVibrationIsOn() {
		SoundPlayer.vibrateEnabled = false;
		GameControl.loadSettings();
		assertTrue(SoundPlayer.vibrateEnabled);
		assertFalse(RecordStorage.storeExists(0));
	}

	@Test
	public void progressIsSavedAndStopsAtTheDemoLimit() {
		LevelProgress.advanceLevel(5);
		LevelProgress.currentLevel = 0;
		GameControl.loadSettings();
		assertEquals(5, LevelProgress.currentLevel);

		GameControl.demoUrlValid = true;
		GameControl.stage = 3;
		LevelProgress.currentLevel = 0;
		LevelProgress.advanceLevel(3);
		assertEquals(0, LevelProgress.currentLevel);
		LevelProgress.advanceLevel(2);
		assertEquals(2, LevelProgress.currentLevel);
		GameControl.demoUrlValid = false;
	}
}
