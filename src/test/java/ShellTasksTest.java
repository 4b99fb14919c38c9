import java.io.DataInputStream;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Background task slots: launchThread runs the slot's task on the midlet, and the task clears its
 * own slot even when another slot is launched while it runs.
 */
public class ShellTasksTest {

	/**
	 * Builds the midlet only once, so every test shares the one GameControl.midlet.
	 */
	static Game_KNIGHT midlet() throws Exception {
		Emu.start();
		if (GameControl.midlet == null) {
			new Game_KNIGHT();
		}
		return GameControl.midlet;
	}

	@Test
	public void aTaskClearsItsOwnSlot() throws Exception {
		midlet();
		final CountDownLatch inside = new CountDownLatch(1), release = new CountDownLatch(1);
		// task 5 at its last stage closes the resource stream: hold it there
		ResourceManager.mStream = new DataInputStream(new InputStream() {
			public int read() {
				return -1;
			}

			public void close() {
				inside.countDown();
				try {
					// Bounded wait, so a failing test cannot leave task 5 blocked for good.
					release.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
			}
		});
		// Task 5 at stage 5 runs its last stage, which closes the stream and leaves stage at 6.
		LevelManager.stage = 5;
		GameControl.setFrozen(true);
		GameControl.launchThread(5, null);
		// Kept before the slot is cleared, so the test can join the thread later.
		Thread task5 = GameControl.threads[5];
		assertTrue(inside.await(5, TimeUnit.SECONDS));

		GameControl.launchThread(1, null);	// slot 1 has no task and ends at once
		// Waits up to one second for slot 1 to clear while task 5 is still blocked in close.
		for (int i = 0; i < 100 && GameControl.threads[1] != null; i++) {
			Thread.sleep(10);
		}
		release.countDown();
		task5.join(5000);

		assertEquals(6, LevelManager.stage);
		assertNull(GameControl.threads[5]);
		assertNull(GameControl.threads[1]);
	}
}
