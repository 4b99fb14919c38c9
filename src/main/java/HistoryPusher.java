/**
 * Pushes the two arguments at param and param+1 into the SpriteSlots history, but only if the
 * sprite has a key 47 entry.
 */
public final class HistoryPusher {

    public static final void pushHistory(Sprite sprite, int param, short[] args) {
        short val0 = args[param++];
        short val1 = args[param];
        int isActive;

        if ((isActive = sprite.lookupValue(47)) != -1) {
            SpriteSlots.pushHistory(val0, val1);
        }
    }

}
