public final class ItemUser {
    /**
     * data[index] holds the key to enable on the sprite.
     */
    public static final void useItem(Sprite sprite, int index, short[] data) {
        sprite.enableKey(data[index]);
    }
}
