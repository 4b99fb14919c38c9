public final class OffsetReader {
    /**
     * Reads the slot record starting at i, field offsets 1 to 4.
     */
    public static final int getWidth(int i) {
        return Sprite.slotValues[i + 1];
    }

    public static final int getDepth(int i) {
        return Sprite.slotValues[i + 2];
    }

    public static final int getHeight(int i) {
        return Sprite.slotValues[i + 3];
    }

    public static final int getFrameCount(int i) {
        return Sprite.slotValues[i + 4];
    }
}
