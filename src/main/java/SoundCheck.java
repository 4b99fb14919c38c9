/**
 * Relinks a sprite's node and removes its key 53.
 */
public final class SoundCheck {

    /**
     * Takes a single cell of slot words, where RouteEvaluator takes doubleCellSize.
     */
    public static final int capacity = Sprite.cellSize;

    /**
     * Relinks the sprite's node when sound is enabled, then removes key 53.
     */
    public static final void sendIfSoundOn(Sprite sprite) {
        // Relinking depends on sound being enabled; removing key 53 always happens.
        if (SoundPlayer.soundEnabled) {
            NodeTable.relinkByIndex(sprite.slotIndex, 538);
        }
        sprite.removeKey(53);
    }

}
