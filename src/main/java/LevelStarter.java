/**
 * Reads four consecutive values from arr starting at i. If the sprite has a key 47 record, they go
 * to LevelManager.setStart; otherwise LevelManager.beginTransition runs. Moving i only changes the
 * local copy.
 */
public final class LevelStarter {
    public static final void setStartOrTransition(Sprite sprite, int i, short[] arr) {
        short fourth;
        short third;
        short second;
        short first = arr[i];
        
        i = i + 1;
        second = arr[i];
        i = i + 1;
        third = arr[i];
        i = i + 1;
        fourth = arr[i];

        if (sprite.lookupValue(47) != -1) LevelManager.setStart(first, second, third, fourth);
        else                           LevelManager.beginTransition();
    }
}
