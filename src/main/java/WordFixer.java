public final class WordFixer {

    public static final void normalizeWords(int slotIndex)
    {
        // Make negative words positive by adding 65535
        final int mFirstWord = getFirstWord(slotIndex);
        final int mSecondWord = getSecondWord(slotIndex);

        // Adds 65535, not 65536, so -1 becomes 65534.
        if (mFirstWord<0) setFirstWord(slotIndex, 65535+mFirstWord);
        // Both checks write the first word; the second word is read but never written here.
        if (mSecondWord<0) setFirstWord(slotIndex, 65535+mSecondWord);
    }

    public static final int getFirstWord(int slotIndex)
    {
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
}
