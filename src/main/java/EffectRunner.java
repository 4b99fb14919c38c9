public final class EffectRunner {
    public static final int stateFlag = Sprite.cellSize;

    public static final void startEffect(Sprite sprite, int i) {
        int index;

        if ((index = sprite.getValue(67)) != -1) {
            int spriteId;
            // Shows the frame stored at i + 1 on the sprite bound to entry 67.
            SpriteSlots.setSlotXYFlag(spriteId = SpriteOp.getSpriteId(index), getFrame(i), 0, true);
        }
    }

    public static final void advanceEffect(Sprite sprite) {
        int index;
        int spriteId;

        if ((index = sprite.lookupValue(3)) != -1) {
            int time = CounterUtil.getSlot(index);
            // One full cycle of the counter; time wraps back below this value.
            int period = 368640;
            if ((index = sprite.getValue(67)) == -1)
                return;
            int tiles = SpriteSlots.getSlotTile(spriteId = SpriteOp.getSpriteId(index));

            // advance by half a tile step, wrapping around the period
            if ((time += period / (tiles << 1)) >= period)
                time -= period;

            // Maps time into 0..tiles-1: time 184320 with 4 tiles gives frame 2.
            SpriteSlots.setSlotField(spriteId, tiles * time / period);
        }
    }

    private static int getFrame(int i) {
        return Sprite.slotValues[i + 1];
    }
}
