/**
 * Reads and writes two words stored at slotIndex+1 and slotIndex+2 of Sprite.slotValues, and maps
 * negative words into the unsigned 16-bit range.
 */
public final class WordFixer {

    public static final void normalizeWords(int slotIndex)
    {
        // Make negative words positive by adding 65536, so -1 becomes 65535.
        final int mFirstWord = getFirstWord(slotIndex);
        final int mSecondWord = getSecondWord(slotIndex);

        // Only negative words change: -32768 becomes 32768, while 40000 is left as it is.
        if (mFirstWord<0) setFirstWord(slotIndex, 65536+mFirstWord);
        if (mSecondWord<0) setSecondWord(slotIndex, 65536+mSecondWord);
    }

    public static final int getFirstWord(int slotIndex)
    {
        // The words sit just after the slot's base index, at offsets 1 and 2.
        return Sprite.slotValues[slotIndex+1];
    }

    private static void setFirstWord(int slotIndex, int value)
    {
        Sprite.slotValues[slotIndex+1] = value;
    }

    public static final int getSecondWord(int slotIndex)
    {
        return Sprite.slotValues[slotIndex+2];
    }

    private static void setSecondWord(int slotIndex, int value)
    {
        Sprite.slotValues[slotIndex+2] = value;
    }
}
