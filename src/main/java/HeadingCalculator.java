/**
 * Operation 28: keeps the key-3 heading in line with the key-4 velocity, so that EffectRunner
 * (operation 10) picks the frame for the direction of travel. The heading is degrees shifted left
 * by 10, counter-clockwise with 0 pointing along +x.
 */
public final class HeadingCalculator {
	public static final int capacity = Sprite.cellSize;

	public static final void setHeading(Sprite sprite) {
		int heading = sprite.lookupValue(3);
		int motion = sprite.lookupValue(4);
		if (heading == -1 || motion == -1) {
			return;
		}
		int dx = Mover.getDx(motion);
		int up = -Mover.getDy(motion);
		if (Mover.getFlip(motion) != 0 && sprite.flagged) {
			dx = -dx;
		}
		int length = FixedMath.length(dx, up);
		// A sprite at rest keeps its heading.
		if (length == 0) {
			return;
		}
		// asin gives -90 to 90 degrees; leftward motion is reflected about 180 (184320), and
		// negatives wrap by 360 (368640). Moving straight left yields 184320.
		int angle = FixedMath.asin((up << 10) / length);
		if (dx < 0) {
			angle = 184320 - angle;
		}
		if (angle < 0) {
			angle += 368640;
		}
		CounterUtil.setSlot(heading, angle);
	}
}
