/**
 * Slot-driven actions on sprites.
 */
public final class TrackPlayer {

    /**
     * Each class mirrors Sprite.cellSize as its own constant; slot fields sit at targetIndex+1
     * upward in Sprite.slotValues.
     */
    public static final int capacity = Sprite.cellSize;

    /**
     * Activates the slot's table entry when music is on and stores the result.
     */
    public static final void playTrack(int targetIndex) {
        // The table index is read before the music check, but a result is written only when music
        // is on.
        int tableIndex = readTableIndex(targetIndex);
        boolean musicOn = LevelProgress.isSoundOn();
        if (musicOn) {
            // While music is off, word 3 keeps its previous result.
            writeResult(targetIndex, SlotController.activate(tableIndex));
        }
    }

    /**
     * Executes conditional slot logic.
     */
    public static final void updateTrack(Sprite unit, int targetIndex) {
        // With vibration enabled, key 43 is removed before either branch runs.
        if (GameSettings.vibrationEnabled) {
            unit.removeKey(43);
        }
        int tableIndex = readTableIndex(targetIndex);
        if (readConditionalFlag(targetIndex) != 0) {
            // A nonzero conditional flag activates the slot only while the controller is idle and
            // music is on.
            boolean animNotActive = SlotController.isActive() ? false : true;
            if (animNotActive) {
                boolean musicOn = LevelProgress.isSoundOn();
                if (musicOn) {
                    // This branch uses trigger where playTrack uses activate; both results go to
                    // word 3.
                    writeResult(targetIndex, SlotController.trigger(tableIndex));
                }
            }
        } else {
            boolean animNotActive = SlotController.isActive() ? false : true;
            // The zero-flag branch never reads the table index.
            if (animNotActive) {
                // With the flag zero and the controller idle, key 43 is removed and the sprite's
                // node relinked to 409.
                unit.removeKey(43);
                // With the controller busy and vibration off, key 43 stays set and 409 is not
                // sent.
                NodeTable.relinkByIndex(unit.slotIndex, 409);
            }
        }
    }

    /**
     * Stops the slot controller unless vibration is enabled.
     */
    public static final void stopTrack(int targetIndex) {
        // With vibration on, the controller keeps running.
        if (!GameSettings.vibrationEnabled) {
            SlotController.stop();
        }
    }

    /**
     * Reads slot at given offset.
     */
    private static int readTableIndex(int targetIndex) {
        // Layout: +1 table index, +2 conditional flag, +3 result.
        return Sprite.slotValues[targetIndex + 1];
    }

    /**
     * Reads slot at given offset.
     */
    private static int readConditionalFlag(int targetIndex) {
        // A nonzero value selects the trigger branch of updateTrack, and zero selects the branch
        // that removes key 43.
        return Sprite.slotValues[targetIndex + 2];
    }

    /**
     * Writes slot at given offset.
     */
    private static void writeResult(int targetIndex, int value) {
        Sprite.slotValues[targetIndex + 3] = value;
    }

}
