/*
 * Keeps one tile map and one tile set in static fields and converts between screen pixels and
 * fixed-point map units, where 1024 units make one tile and one tile is scale pixels wide. loadMap
 * fills the map size, the per-type tables and the tile grid, and loadTileSet fills the images;
 * drawMap needs both loaded, and the collision methods need the map. The collision methods sweep a
 * box across tile cells toward a target position and report a hit through hitX, hitY and hitFlags.
 * clearMapData and clearTileSet drop that state again.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class MapManager
{
	public static int scale;
	public static int scaleMask;
	public static int version;
	public static int pixelWidth;
	public static int pixelHeight;
	public static int widthTiles;
	public static int heightTiles;
	public static byte[] tileMap;
	public static byte[] tileFlags;
	public static byte[] tileImageIndex;
	public static byte[] tileOverlayIndex;
	public static TileImage[] tileImages;
	public static int hitX;
	public static int hitY;
	public static int hitFlags;
	public static int loadedMap;
	public static int loadedTileSet;

	/**
	 * Fixed units to pixels: with scale 8, 2048 units give 2048 * 8 >> 10 = 16 pixels, two tiles.
	 */
	public static final int fixedToPixels(int local)
	{
		return local * scale >> 10;
	}

	/**
	 * Pixels to fixed units, truncating: 16 pixels give (16 << 10) / 8 = 2048.
	 */
	public static final int pixelsToFixed(int world)
	{
		return (world << 10) / scale;
	}

	public static final int getScale()
	{
		return scale;
	}

	public static final int getWidthFixed()
	{
		return pixelsToFixed(pixelWidth);
	}

	public static final int getHeightFixed()
	{
		return pixelsToFixed(pixelHeight);
	}

	public static final int getHitX()
	{
		return hitX;
	}

	public static final int getHitY()
	{
		return hitY;
	}

	/**
	 * Scales against a 240-wide reference screen; with scale 8 and a 240-pixel screen the result
	 * is world * 3.
	 */
	public static int scaleForScreenWidth(int world)
	{
		return (world * 24 * Camera.getScreenWidth()) / (scale * 240);
	}

	public static int scaleForScreenHeight(int world)
	{
		return (world * 24 * Camera.getScreenHeight()) / (scale * 320);
	}

	public static void loadMap(int id)
	{
		int[] ids = ResourceManager.getKeyset(0x250a0254);
		int i = ids[id];
		DataInputStream datainputstream = ResourceManager.getResourceStream(i);
		try
		{
			// Stream layout: a version byte, one skipped byte, width and height in tiles, a count
			// of tile types, three bytes per type (flags, image index, overlay index), then one
			// byte per cell in row-major order.
			version = datainputstream.readByte();
			datainputstream.readUnsignedByte();
			widthTiles = datainputstream.readUnsignedShort();
			heightTiles = datainputstream.readUnsignedShort();
			pixelWidth = widthTiles * scale;
			pixelHeight = heightTiles * scale;
			int k = datainputstream.readUnsignedShort();
			tileFlags = new byte[k];
			tileImageIndex = new byte[k];
			tileOverlayIndex = new byte[k];
			for(int l = 0; l < k; l++)
			{
				tileFlags[l] = datainputstream.readByte();
				tileImageIndex[l] = datainputstream.readByte();
				tileOverlayIndex[l] = datainputstream.readByte();
			}

			tileMap = new byte[widthTiles * heightTiles];
			datainputstream.readFully(tileMap);
		}
		catch(Exception exception)
		{
			System.out.println("MapManager.loadMap() : EXCEPTION");
			exception.printStackTrace();
		}
		ResourceManager.closeStream();
		loadedMap = id;
	}

	public static void loadTileSet(int id)
	{
		// mNoCache stays true only while this set's images load.
		ResourceManager.mNoCache = true;
		int[] ids = ResourceManager.getKeyset(0x250a010c + id);
		tileImages = new TileImage[ids.length];
		for(int i = 0; i < ids.length; i++)
		{
			tileImages[i] = new TileImage();
			byte[] data = ResourceLoader.loadData(ids[i]);
			// Each image is loaded for flags 0 and 2, the two transforms drawMap uses (none, mirror).
			tileImages[i].load(data, 0);
			tileImages[i].load(data, 2);
		}

		ResourceManager.mNoCache = false;
		loadedTileSet = id;
	}

	/**
	 * Draws w by h tiles starting at tile (x0, y0), with the top-left tile at screen (startX,
	 * startY) and each tile scale pixels square. Sizes that reach past the map are cut to its edge
	 * first.
	 */
	public static void drawMap(Graphics g, int startX, int startY, int x0, int y0, int w, int h)
	{
		g.setColor(0);
		int l = y0 * widthTiles + x0;
		int r1 = startY;
		if(x0 + w > widthTiles)
		{
			w = widthTiles - x0;
		}
		if(y0 + h > heightTiles)
		{
			h = heightTiles - y0;
		}
		for(int l1 = 0; l1 < h; l1++)
		{
			int r2 = startX;
			for(int i2 = 0; i2 < w; i2++)
			{
				int t = tileMap[l] & 0xff;
				int f = 0;
				// A cell byte of 128 or more uses type t - 128 and passes flag 2 to drawFrame.
				if(t >= 128)
				{
					t -= 128;
					f = 2;
				}
				// Image indexes are stored one-based, so 0 means no image, and the cell is filled
				// with the colour 0 set above.
				int kk = tileImageIndex[t] - 1;
				if(kk >= 0)
				{
					tileImages[kk].drawFrame(g, r2, r1, 0, f);
				}
				else
				{
					g.fillRect(r2, r1, scale, scale);
				}
				int k2 = tileOverlayIndex[t] - 1;
				if(k2 >= 0)
				{
					tileImages[k2].drawFrame(g, r2, r1, 0, f);
				}
				r2 += scale;
				l++;
			}

			r1 += scale;
			// Skips the rest of the map row: with widthTiles 20 and w 5, l moves on by 15 to the
			// next row's first drawn cell.
			l += widthTiles - w;
		}
	}

	/**
	 * Returns true when either the horizontal or the vertical sweep hits. A base x of -1 from
	 * Camera makes every sweep return false.
	 */
	public static final boolean collideSprite(int x, int y, int w, int h, int dx, int dy)
	{
		return collideSprite(Camera.getBaseX(), 0, x, y, w, h, dx, dy);
	}

	private static boolean collideSprite(int viewX, int viewY, int x, int y, int w, int h, int dx, int dy)
	{
		// When the target dy is greater than y, y is first reduced by one tile (1024).
		if(dy > y)
		{
			y -= 1024;
		}
		if(viewX == -1)
		{
			return false;
		}
		hitX = x;
		// Until a sweep hits, hitX and hitY hold this start point.
		hitY = y - 1024;
		boolean flag = sweepHorizontal(viewX, viewY, x, y, w, h, dx);
		// The vertical sweep starts from dx after a horizontal hit, and from x otherwise.
		boolean flag1 = sweepVertical(viewX, viewY, ((flag) ? dx : x), y, w, h, dy);
		if(flag || flag1)return true;
		else return false;
	}

	public static final boolean collideHorizontal(int x, int y, int w, int h, int dx)
	{
		return sweepHorizontal(Camera.getBaseX(), 0, x, y, w, h, dx);
	}

	/**
	 * The box is centred on x with its bottom at y. Columns from just past its leading edge up to
	 * just past the edge at dx are tested over its row range. A cell hits when its flags hold
	 * every bit of the mask, 10 moving left and 5 moving right.
	 */
	private static boolean sweepHorizontal(int viewX, int viewY, int x, int y, int w, int h, int dx)
	{
		if(viewX == -1)
		{
			return false;
		}
		int sx = x - (w >> 1);
		int l2 = y - h;
		int r1 = dx - (w >> 1);
		int t = l2 >> 10;
		int b = l2 + h >> 10;
		int l = 0;
		int startX = 0;
		int endX = 0;
		int m = 0;
		int r2 = 0;
		if(r1 < sx)
		{
			l = -1;
			startX = (sx >> 10) - 1;
			endX = (r1 >> 10) - 1;
			m = 10;
			// Moving left, a hit in column 3 with w 512 gives hitX = 3072 + 256 + 1024 = 4352.
			r2 = (w >> 1) + 1024;
		}
		else
		{
			l = 1;
			startX = ((sx + w) >> 10) + 1;
			endX = ((r1 + w) >> 10) + 1;
			m = 5;
			// Moving right, a hit in column 5 with w 512 and scale 8 gives hitX = 5120 - 256 - 128
			// = 4736.
			r2 = -((w >> 1) + 1024 / scale);
		}
		// No column is tested when startX already equals endX.
		for(int i3 = startX; l > 0 && i3 < endX || l < 0 && i3 > endX; i3 += l)
			if(hitTileCell(i3, t, i3, b, m))
			{
				hitX = (hitX << 10) + r2;
				return true;
			}

		return false;
	}

	public static final boolean collideVertical(int x, int y, int w, int h, int dy)
	{
		return sweepVertical(Camera.getBaseX(), 0, x, y, w, h, dy);
	}

	/**
	 * Works like sweepHorizontal on rows over the box's column range, with mask 12 moving up and 3
	 * moving down.
	 */
	private static boolean sweepVertical(int viewX, int viewY, int x, int y, int w, int h, int dy)
	{
		if(viewX == -1)
		{
			return false;
		}
		int left = x - (w >> 1);
		int top = y - h;
		int l2 = dy - h;
		int l = left >> 10;
		int b = left + w >> 10;
		int m = 0;
		int startY = 0;
		int endY = 0;
		int n = 0;
		int offset = 0;
		if(l2 < top)
		{
			m = -1;
			startY = (top >> 10) - 1;
			endY = (l2 >> 10) - 1;
			n = 12;
			// Moving up, hitY becomes the hit row's start plus h + 1024.
			offset = h + 1024;
		}
		else
		{
			m = 1;
			startY = ((top + h) >> 10) + 1;
			endY = ((l2 + h) >> 10) + 1;
			n = 3;
			offset = -(1024 / scale);
		}
		for(int row = startY; m > 0 && row < endY || m < 0 && row > endY; row += m)
			if(hitTileCell(l, row, b, row, n))
			{
				hitY = (hitY << 10) + offset;
				// Flag 0x20 on the hit tile moves hitY down by half a tile (512).
				if((hitFlags & 0x20) != 0)
					hitY += 512;
				return true;
			}

		return false;
	}

	/**
	 * Scans the cells from (x0, y0) to (x1, y1) row by row and skips indexes outside tileMap. The
	 * first cell whose flags contain all bits of f stores its column, row and flags in hitX, hitY
	 * and hitFlags.
	 */
	private static boolean hitTileCell(int x0, int y0, int x1, int y1, int f)
	{
		int i0 = y0 * widthTiles + x0;
		int i1 = (x1 - x0) + 1;
		// After each row i0 has moved i1 cells, so adding widthTiles - i1 lands on x0 in the next
		// row.
		for(; y0 <= y1; i0 += widthTiles - i1)
		{
			for(; x0 <= x1; i0++)
			{
				if(i0 >= 0 && i0 < tileMap.length && (tileFlags[tileMap[i0] & 0x7f] & f) == f)
				{
					hitX = x0;
					hitY = y0;
					hitFlags = tileFlags[tileMap[i0] & 0x7f];
					return true;
				}
				x0++;
			}

			x0 -= i1;
			y0++;
		}

		return false;
	}

	/**
	 * After this loadedMap is -1, and loadMap must run again before drawMap or any collision call.
	 */
	public static void clearMapData()
	{
		tileMap = null;
		tileFlags = null;
		tileImageIndex = null;
		tileOverlayIndex = null;
		loadedMap = -1;
		System.gc();
	}

	public static void clearTileSet()
	{
		tileImages = null;
		loadedTileSet = -1;
		System.gc();
	}

	static 
	{
		// A tile is 8 pixels wide; scaleMask becomes 7.
		scale = 8;
		scaleMask = scale - 1;
		loadedMap = -1;
		loadedTileSet = -1;
	}
}
