/**
 * Records progress for the next level number, then loads that level.
 */
public final class NextLevelLoader {
   public static final void loadNextLevel() {
      int level = LevelManager.getLevel();
      LevelProgress.advanceLevel(level + 1);
      LevelManager.loadLevel(level + 1);
   }
}
