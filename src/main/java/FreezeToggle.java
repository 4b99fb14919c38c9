/**
 * Passes arr[i] to GeometryUtil.setWorldFrozen. FrameTimer.frozen is set true only when that value
 * is 1, and false for any other value.
 */
public final class FreezeToggle {
    public static final void applyFreeze(int i, short[] arr) {
        GeometryUtil.setWorldFrozen(arr[i]);

        switch (arr[i]) {
            case 1:
                FrameTimer.frozen = true;
                break;

            default:
                FrameTimer.frozen = false;
                break;
        }
    }
}
