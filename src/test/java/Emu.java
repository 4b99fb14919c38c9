/**
 * Test helper: starts MicroEmulator's headless device inside the test JVM, so that lcdui images
 * and the record store work as they do when the emulator runs the game.
 */
public final class Emu {
	private static boolean started;

	/**
	 * Synchronized with the started flag, so the emulator is set up once per JVM whichever test
	 * class calls first. Later calls return at once.
	 */
	public static synchronized void start() throws Exception {
		if(started) return;
		// Selects the in-memory record store.
		init(new String[] {"--rms", "memory"});
		started = true;
	}

	/** Headless.main's set-up with these command-line arguments; returns the emulator. */
	static org.microemu.app.Common init(String[] args) throws Exception {
		org.microemu.app.Headless headless = new org.microemu.app.Headless();
		// Headless keeps the emulator in a private field. Reflection reaches it so that initParams
		// can run without Headless.main.
		java.lang.reflect.Field field = headless.getClass().getDeclaredField("emulator");
		field.setAccessible(true);
		org.microemu.app.Common common = (org.microemu.app.Common) field.get(headless);
		java.util.ArrayList params = new java.util.ArrayList();
		for(int i = 0; i < args.length; i++) params.add(args[i]);
		common.initParams(params, new org.microemu.app.util.DeviceEntry("Default device", null,
				"org/microemu/device/default/device.xml", true, false), org.microemu.device.j2se.J2SEDevice.class);
		return common;
	}
}
