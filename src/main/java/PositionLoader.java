/**
 * Sets a sprite's position from two shorts scaled by 1024, so 3 becomes 3072.
 */
public final class PositionLoader
{
    public static final void setPosition(Sprite self, int idx, short[] data)
    {
        short x = data[idx++];
        short y = data[idx++];
        self.posX = x << 10;
        self.posY = y << 10;
    }
}
