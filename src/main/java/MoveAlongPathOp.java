/**
 * Raises a sprite's key 14 health entry toward its maximum, at a rate read from slotValues.
 * removeWithoutHealth drops key 59 once the sprite has no key 14 entry.
 */
public final class MoveAlongPathOp {

    public static final int capacity = Sprite.cellSize;

    public static final void removeWithoutHealth(Sprite sprite) {
        if (sprite.lookupValue(14) == -1) {
            sprite.removeKey(59);
        }
    }

    public static final void regenerate(Sprite sprite, int dataOffset, int deltaMs) {
        int healthEntry,
            oldHp, hp;

        // key of the value that is raised towards its maximum
        healthEntry = sprite.lookupValue(14);
        hp = oldHp = Health.getHp(healthEntry);
        if (oldHp < Health.getMaxHp(healthEntry)) {
            // Rate times elapsed milliseconds, shifted right by 10: a speed of 50 over 40 ms adds
            // 2000>>10 = 1.
            Health.setHp(healthEntry, hp + (getSpeed(dataOffset) * deltaMs >> 10));
            Health.checkHealthAlert(sprite, healthEntry, oldHp);
        }
    }

    private static int getSpeed(int dataOffset) {
        return Sprite.slotValues[dataOffset + 1];
    }

}
