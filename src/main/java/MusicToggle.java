public final class MusicToggle {
    /**
     * Only the sound-effects flag is cleared.
     */
    public static final void disableMusic() {
        LevelProgress.setSfxOn(false);
    }
}
