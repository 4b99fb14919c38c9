/**
 * Sends the command stored at baseIdx+2 when vibration is on and stores SlotController's result,
 * which is always 0, at baseIdx+3. finishVibration removes key 44, because isBlocked always
 * returns false.
 */
public final class Vibrator
{
    public static final int capacity = Sprite.cellSize;

    public static final void startVibration(int baseIdx)
    {
        if (LevelProgress.isVibrateOn())
        {
            int resolved = SlotController.sendCommand(readTimer(baseIdx));
            writeResult(baseIdx, resolved);
        }
    }

    public static final void finishVibration(Sprite sprite, int key)
    {
        if (!SlotController.isBlocked())
        {
            sprite.removeKey(44);
        }
    }

    private static int readTimer(int baseIdx)
    {
        return Sprite.slotValues[baseIdx + 2];
    }

    private static void writeResult(int baseIdx, int v)
    {
        Sprite.slotValues[baseIdx + 3] = v;
    }
}
