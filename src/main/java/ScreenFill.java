import javax.microedition.lcdui.Graphics;

/**
 * Full-screen fill and clip reset.
 */
public final class ScreenFill {

    /**
     * Fills the whole screen with the given color.
     */
    public static void fillScreen(Graphics graphics, int color) {
        graphics.setColor(color);
        // Covers the full midlet screen, not the current clip.
        graphics.fillRect(0, 0, GameControl.bufferWidth, GameControl.bufferHeight);
    }

    /**
     * Resets the clip to the whole screen.
     */
    public static void resetClip(Graphics graphics) {
        // Drawing code that narrows the clip relies on this to reset it.
        graphics.setClip(0, 0, GameControl.bufferWidth, GameControl.bufferHeight);
    }

}
