/**
 * Countdown slot over remaining sprite slots and level steps.
 */
public final class LoadingProgress {

    /**
     * Words 1 to 3 of the cell hold total, remaining and state.
     */
    public static final int capacity = Sprite.cellSize;

    /**
     * Resets the state to 0.
     */
    public static final void reset(int targetIndex) {
        // Only the state is reset; total and remaining keep their old values until the next
        // update.
        setState(targetIndex, 0);
    }

    /**
     * Updates the remaining count and advances the state.
     */
    public static final void update(Sprite sprite, int targetIndex) {
        // State 0 is waiting and 1 is counting; slot 1 records the starting total and slot 2 the
        // live remaining count.
        int state = getState(targetIndex);
        int pendingEntries = SpriteSlots.getSlotCount();
        int pendingSteps = LevelManager.stepsRemaining();
        // The remaining count is written every call, before the state check.
        setRemaining(targetIndex, pendingEntries + pendingSteps);
        if (state == 0) {
            if (pendingEntries + pendingSteps > 0) {
                // The count starts only when something is left; a zero total leaves the state at
                // 0.
                setState(targetIndex, 1);
                // Example: 3 sprite slots and 2 level steps give a total of 5; remaining then
                // counts down toward 0.
                setTotal(targetIndex, pendingEntries + pendingSteps);
            }
        } else if (state == 1) {
            // The state stays 1 here, so this branch repeats on every later call while the count
            // is zero.
            if (pendingEntries + pendingSteps == 0) {
                // All done: key 47 is removed, this node relinked, and the node for kind 1
                // relinked if it exists.
                sprite.removeKey(47);
                NodeTable.relinkByIndex(sprite.slotIndex, 422);
                int node2 = NodeTable.findSlotFor(1);
                if (node2 != -1) {
                    NodeTable.relinkNode(node2, 262);
                }
            } else if (pendingEntries > 0) {
                // Pending sprite slots are loaded before level steps; the transition starts only
                // once none remain.
                SpriteSlots.queueLoad();
            } else {
                LevelManager.beginTransition();
            }
        }
    }

    /**
     * Reads slot at given offset.
     */
    public static final int getTotal(int targetIndex) {
        return Sprite.slotValues[targetIndex + 1];
    }

    /**
     * Writes slot at given offset.
     */
    private static void setTotal(int targetIndex, int value) {
        Sprite.slotValues[targetIndex + 1] = value;
    }

    /**
     * Reads slot at given offset.
     */
    public static final int getRemaining(int targetIndex) {
        return Sprite.slotValues[targetIndex + 2];
    }

    /**
     * Writes slot at given offset.
     */
    private static void setRemaining(int targetIndex, int value) {
        Sprite.slotValues[targetIndex + 2] = value;
    }

    /**
     * Reads slot at given offset.
     */
    private static int getState(int targetIndex) {
        return Sprite.slotValues[targetIndex + 3];
    }

    /**
     * Writes slot at given offset.
     */
    private static void setState(int targetIndex, int value) {
        Sprite.slotValues[targetIndex + 3] = value;
    }

}
