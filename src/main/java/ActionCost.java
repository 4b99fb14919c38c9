public final class ActionCost {
    public static final int capacity = Sprite.cellSize;

    /**
     * While a key is held, counts the time left at gridIndex+1 down by elapsed. Key 13 is removed
     * when it would reach zero or below, and the stored value is then left as it was.
     */
    public static final void countDown(Sprite sprite, int gridIndex, int elapsed) {
        if (KeyEventDispatcher.hasFlags()) {
            int timeLeft = getTimeLeft(gridIndex);
            timeLeft -= elapsed;
            if (timeLeft > 0) {
                setTimeLeft(gridIndex, timeLeft);
            } else {
                sprite.removeKey(13);
                KeyEventDispatcher.applyKeyEvents(sprite.slotIndex);
            }
        } else {
            // Without key flags the key is dropped immediately and the sprite is relinked to 175.
            sprite.removeKey(13);
            NodeTable.relinkByIndex(sprite.slotIndex, 175);
        }
    }

    private static int getTimeLeft(int gridIndex) {
        return Sprite.slotValues[1 + gridIndex];
    }

    private static void setTimeLeft(int gridIndex, int value) {
        Sprite.slotValues[1 + gridIndex] = value;
    }
}
