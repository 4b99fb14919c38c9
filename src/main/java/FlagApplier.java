/**
 * Reads two flags from flagData at index and index+1. When the sprite's lookup of 41 is not -1, it
 * relinks that entry with those flags, and relinks the entry's previous link with 405 before and
 * with 404 after.
 */
public final class FlagApplier {
    public static final void applyShortFlags(Sprite sprite, int index, short[] flagData)
    {
        short after = flagData[index];
        index++;
        short fallback = flagData[index];

        int target = sprite.lookupValue(41);
        if (target != -1) {
            int prevLink = EntityLinkOps.getPrevLink(target);
            if (prevLink != -1) {
                NodeTable.relinkByIndex(prevLink, 405);
            }

            // Each flag counts as true only when it equals 0x01; any other value is false.
            EntityLinkOps.relinkEntry(target, after == 0x01, fallback == 0x01);
            // The previous link is read again after relinking, so 404 goes to the link present at
            // that point.
            prevLink = EntityLinkOps.getPrevLink(target);
            if (prevLink != -1) {
                NodeTable.relinkByIndex(prevLink, 404);
            }
        }
    }
}
