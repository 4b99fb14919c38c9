public final class ActionCost {
    public static final int spriteId = Sprite.cellSize;

    /**
     * Deducts cost from the stamina stored at gridIndex+1. Key 13 is removed when stamina would
     * reach zero or below, and the stored value is then left as it was.
     */
    public static final void spendStamina(Sprite sprite, int gridIndex, int cost) {
        if (KeyEventDispatcher.hasFlags()) {
            int stamina = getStamina(gridIndex);
            stamina -= cost;
            if (stamina > 0) {
                setStamina(gridIndex, stamina);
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

    private static int getStamina(int gridIndex) {
        return Sprite.slotValues[1 + gridIndex];
    }

    private static void setStamina(int gridIndex, int value) {
        Sprite.slotValues[1 + gridIndex] = value;
    }
}
