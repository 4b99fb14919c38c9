public final class EffectRunner {
    public static final int capacity = Sprite.cellSize;

    public static final void startAnimation(Sprite sprite, int i) {
        int index;

        if ((index = sprite.getValue(67)) != -1) {
            int spriteId;
            // Shows the frame stored at i + 1 on the sprite bound to entry 67.
            SpriteSlots.setAnimation(spriteId = SpriteOp.getSpriteId(index), getFrame(i), 0, true);
        }
    }

    public static final void showHeadingFrame(Sprite sprite) {
        int index;
        int spriteId;

        if ((index = sprite.lookupValue(3)) != -1) {
            int heading = CounterUtil.getSlot(index);
            // A full turn, 360 degrees << 10; the heading wraps back below this value.
            int fullTurn = 368640;
            if ((index = sprite.getValue(67)) == -1)
                return;
            int frameCount = SpriteSlots.getSlotTile(spriteId = SpriteOp.getSpriteId(index));

            // advance by half a frame step, wrapping around the full turn
            if ((heading += fullTurn / (frameCount << 1)) >= fullTurn)
                heading -= fullTurn;

            // Maps the heading into 0..frameCount-1: 184320 (180 degrees) with 4 frames is frame 2.
            SpriteSlots.setSlotField(spriteId, frameCount * heading / fullTurn);
        }
    }

    private static int getFrame(int i) {
        return Sprite.slotValues[i + 1];
    }
}
