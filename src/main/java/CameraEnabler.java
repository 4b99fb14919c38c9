/**
 * Switches the camera on through Camera.enable.
 */
public final class CameraEnabler {
    public static final void enableCamera(int i, short[] arr) {
        Camera.enable();
    }
}
