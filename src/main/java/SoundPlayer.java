import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Sound playback and vibration.
 */
public final class SoundPlayer {

    /**
     * Whether sounds are played.
     */
    public static boolean soundEnabled = true;
    /**
     * Whether vibration is used.
     */
    public static boolean vibrateEnabled = true;
    private static Player currentPlayer = null;

    /**
     * Creates a player for the resource; the content type comes from the resource id.
     */
    private static Player createPlayer(int resourceId) {
        String contentType;
        Player player = null;
        InputStream audioStream = null;
        // The content type comes from bits in the resource id; any value other than the two
        // matched ones falls back to WAV.
        int typeFlag = (resourceId & 520093696);
        if (typeFlag == 184549376) {
            contentType = "audio/midi";
        } else if (typeFlag == 167772160) {
            contentType = "audio/mpeg";
        } else {
            contentType = "audio/x-wav";
        }
        try {
            audioStream = ResourceManager.getResourceStream(resourceId);
            // Any failure is swallowed and null is returned; the caller then fails on null inside
            // its own try and does not start playing. The stream no player took is closed.
            player = Manager.createPlayer(audioStream, contentType);
        } catch (Exception e) {
            try {
                audioStream.close();
            } catch (Exception e2) {
            }
        }
        return player;
    }

    /**
     * Plays sound effect by resource ID.
     */
    public static void play(int resourceId, boolean loop) {
        if ((soundEnabled) && (resourceId != 0)) {
            playInternal(resourceId, loop);
        }
    }

    /**
     * Stops the current sound and starts the given one.
     */
    private static void playInternal(int resourceId, boolean loop) {
        if ((soundEnabled) && (resourceId != 0)) {
            // Only one player is live at a time; the previous one is stopped and closed first.
            stop();
            currentPlayer = createPlayer(resourceId);
            Player audioPlayer = currentPlayer;
            try {
                audioPlayer.addPlayerListener(new SlotController());
                if (loop) {
                    // A loop count of -1 repeats until the sound is stopped.
                    audioPlayer.setLoopCount(-1);
                }
                audioPlayer.start();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Halts the running sound, releases resources.
     */
    public static void stop() {
        Player activePlayer = currentPlayer;
        if (activePlayer == null)
            return;
        try {
            activePlayer.stop();
            activePlayer.deallocate();
        } catch (Exception e) {
        }
        // close runs even if stop or deallocate threw, and the field is cleared so a later stop
        // does nothing.
        activePlayer.close();
        currentPlayer = null;
    }

    /**
     * Vibrates the device for the given duration.
     */
    public static void vibrate(int duration) {
        if (!vibrateEnabled)
            return;
        // The duration is passed through unchanged, in the units Display.vibrate takes.
        GameControl.display.vibrate(duration / 1);
    }
}
