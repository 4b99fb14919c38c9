import javax.microedition.lcdui.Graphics;

public final class IconDrawer
{
	public static final void drawIcon(Sprite sprite, int base, Graphics g)
	{
		int i = sprite.getValue(0x46);
		if(i == -1)
		{
			return;
		}
		// Offsets 1 to 3 are the three colour parts; the alpha at offset 4 decides whether to
		// fill.
		int j = OffsetReader.getWidth(i);
		int k = OffsetReader.getDepth(i);
		int l = OffsetReader.getHeight(i);
		int i1 = OffsetReader.getFrameCount(i);
		if(i1 > 0)
		{
			// The rectangle is read from slotValues at offsets +1 to +4 past base.
			int x = getRectX(base);
			int y = getRectY(base);
			int w = getRectW(base);
			int h = getRectH(base);
			int j2 = TextPanel.packRgb(j, k, l);
			TextPanel.fillPanel(g, x, y, w, h, j2);
		}
	}

	private static int getRectX(int i)
	{
		return Sprite.slotValues[i + 1];
	}

	private static int getRectY(int i)
	{
		return Sprite.slotValues[i + 2];
	}

	private static int getRectW(int i)
	{
		return Sprite.slotValues[i + 3];
	}

	public static final void setRectW(int i, int j)
	{
		Sprite.slotValues[i + 3] = j;
	}

	private static int getRectH(int i)
	{
		return Sprite.slotValues[i + 4];
	}

	public static final void setRectH(int i, int j)
	{
		Sprite.slotValues[i + 4] = j;
	}
}
