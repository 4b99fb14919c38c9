/**
 * Five timers, indexed 0-4.
 */
public final class Timers
{
	private static boolean[] active;
	private static int[] remaining;
	private static int[] period;
	
	public static boolean isActive(final int n) {
		return Timers.active[n];
	}
	
	public static void start(final int n, final int n2) {
		Timers.period[n] = 0;
		Timers.remaining[n] = n2;
		Timers.active[n] = true;
	}
	
	public static void startRepeating(final int n, final int n2) {
		start(n, n2);
		Timers.period[n] = n2;
	}
	
	/**
	 * Returns true on expiry. A repeating timer adds its period once, so overshoot carries over:
	 * period 100, remaining 10 and tick 30 give 80.
	 */
	public static boolean tick(final int n, final int n2) {
		boolean b = false;
		if (isActive(n)) {
			final int[] times = Timers.remaining;
			times[n] -= n2;
			if (Timers.remaining[n] <= 0) {
				// Repeating timers reload their period, others stop
				if (Timers.period[n] > 0) {
					final int[] times2 = Timers.remaining;
					times2[n] += Timers.period[n];
				}
				else {
					Timers.active[n] = false;
				}
				b = true;
			}
		}
		return b;
	}
	
	static {
		Timers.active = new boolean[5];
		Timers.remaining = new int[5];
		Timers.period = new int[5];
	}
}
