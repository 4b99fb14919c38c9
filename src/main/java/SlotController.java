import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class SlotController implements PlayerListener
{
    private static boolean active = false;

    /**
     * activate and trigger share one path, so both return 0 when the slot plays and -1 when it is
     * rejected.
     */
    public static int activate(int slot)
    {
        return activateSlot(slot);
    }

    public static int trigger(int slot)
    {
        return activateSlot(slot);
    }

    private static int activateSlot(int slot)
    {
        // Slots below 10 index CommandTable.soundIds; a negative slot is not rejected here.
        if (slot < 10)
        {
            SoundPlayer.play(CommandTable.soundIds[slot], false);
            // Set only after play is called, and cleared again by stop, reset and the end of the
            // media.
            active = true;
            return 0;
        }
        return -1;
    }

    public static int sendCommand(int command)
    {
        SoundPlayer.vibrate(command);
        return 0;
    }

    public static boolean isActive()
    {
        return active;
    }

    public static boolean isBlocked()
    {
        return false;
    }

    public static void stop()
    {
        SoundPlayer.stop();
        active = false;
    }

    public static void reset()
    {
        SoundPlayer.stop();
        active = false;
    }

    /**
     * SoundPlayer registers one of these on every player it starts; a sound that has played to
     * its end is no longer active.
     */
    public void playerUpdate(Player player, String event, Object eventData)
    {
        if (END_OF_MEDIA.equals(event))
            active = false;
    }
}
