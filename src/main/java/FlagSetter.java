/**
 * Sets a sprite flag from a table entry.
 */
public final class FlagSetter {

    /**
     * Sets the sprite's flag when the table entry is -1, clears it otherwise.
     */
    public static final void setFlag(Sprite sprite, int entryOffset, short data[]) {
        // Only -1 sets the flag; any other value clears it.
        sprite.flagged = data[entryOffset] == -1;
    }

}
