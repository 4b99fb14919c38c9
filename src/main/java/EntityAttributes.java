/*
 * Reads, writes and draws a text record kept in the shared Sprite.slotValues array, with its
 * fields at offsets 1 to 9 past the record index. Every getter and setter is a direct array access
 * at a fixed offset, so the record index must leave room for offset 9. drawEntity takes its colour
 * and alpha from the sprite's key 70 when present and hands every field to TextPanel.drawText. The
 * setters for width and height write offsets 3 and 4, the same fields that getHAnchor and
 * getVAnchor read.
 */
import javax.microedition.lcdui.Graphics;

public final class EntityAttributes {
	public static final void drawEntity(Sprite sprite, int idx, Graphics g) {
		// A record whose offset-1 field is zero is not drawn, and key 70 is never read for it.
		if(getPosX(idx) == 0)
			return;
		int rgb;
		// These values are used when the sprite has no key 70: red 4, green 2, blue 4 and fully
		// opaque alpha 255.
		int red = 4;
		int green = 2;
		int blue = 4;
		int alpha = 255;
		int val;
		if((val = sprite.getValue(70)) != -1) {
			// Key 70 holds red, green, blue and alpha at offsets 1 to 4.
			red = OffsetReader.getWidth(val);
			green = OffsetReader.getDepth(val);
			blue = OffsetReader.getHeight(val);
			alpha = OffsetReader.getFrameCount(val);
		}

		rgb = TextPanel.packRgb(red, green, blue);

		// The fields are passed in the order of offsets 7, 8, 5, 6, 1, 9, 3 and 4, followed by the
		// alpha and the packed colour.
		TextPanel.drawText(g, getOffsetX(idx), getOffsetY(idx), getFlags(idx), getColor(idx), getPosX(idx), getCount(idx), getHAnchor(idx), getVAnchor(idx), alpha, rgb);
	}

	public final static int getPosX(int idx) {
		return Sprite.slotValues[idx + 1];
	}

	public final static void setPosX(int i, int x) {
		Sprite.slotValues[i + 1] = x;
	}

	public final static void setPosY(int i, int y) {
		Sprite.slotValues[i + 2] = y;
	}

	private static final int getHAnchor(int idx) {
		return Sprite.slotValues[idx + 3];
	}

	public final static void setWidth(int idx, int width) {
		Sprite.slotValues[idx + 3] = width;
	}

	private static final int getVAnchor(int idx) {
		return Sprite.slotValues[idx + 4];
	}

	public final static void setHeight(int idx, int height) {
		Sprite.slotValues[idx + 4] = height;
	}

	public final static int getFlags(int idx) {
		return Sprite.slotValues[idx + 5];
	}

	public final static void setFlags(int idx, int flags) {
		Sprite.slotValues[idx + 5] = flags;
	}

	public final static int getColor(int idx) {
		return Sprite.slotValues[idx + 6];
	}

	public final static void setColor(int idx, int color) {
		Sprite.slotValues[idx + 6] = color;
	}

	private static final int getOffsetX(int idx) {
		return Sprite.slotValues[idx + 7];
	}

	public final static void setOffsetX(int idx, int offset) {
		Sprite.slotValues[idx + 7] = offset;
	}

	private static final int getOffsetY(int idx) {
		return Sprite.slotValues[idx + 8];
	}

	public final static void setOffsetY(int idx, int offset) {
		Sprite.slotValues[idx + 8] = offset;
	}

	public final static int getCount(int idx) {
		return Sprite.slotValues[idx + 9];
	}

	public final static void setCount(int idx, int count) {
		Sprite.slotValues[idx + 9] = count;
	}
}
