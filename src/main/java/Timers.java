/**
 * Keeps five countdown timers, indexed 0 to 4, in parallel arrays. start arms a one-shot timer,
 * and startRepeating also stores the duration as the reload period. tick subtracts the elapsed
 * time and returns true on the call that reaches zero or below.
 */
public final class Timers
{
	private static boolean[] active;
	private static int[] remaining;
	private static int[] period;
	
	public static boolean isActive(final int timer) {
		return Timers.active[timer];
	}
	
	public static void start(final int timer, final int duration) {
		Timers.period[timer] = 0;
		Timers.remaining[timer] = duration;
		Timers.active[timer] = true;
	}
	
	public static void startRepeating(final int timer, final int duration) {
		start(timer, duration);
		Timers.period[timer] = duration;
	}
	
	public static boolean tick(final int timer, final int elapsed) {
		boolean expired = false;
		if (isActive(timer)) {
			Timers.remaining[timer] -= elapsed;
			if (Timers.remaining[timer] <= 0) {
				// Repeating timers reload their period, others stop
				if (Timers.period[timer] > 0) {
					// The overshoot is kept: a period of 100, 30 remaining and 50 elapsed leave
					// 80.
					Timers.remaining[timer] += Timers.period[timer];
				}
				else {
					Timers.active[timer] = false;
				}
				expired = true;
			}
		}
		return expired;
	}
	
	static {
		Timers.active = new boolean[5];
		Timers.remaining = new int[5];
		Timers.period = new int[5];
	}
}
