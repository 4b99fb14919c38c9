/*
 * Keeps a fixed pool of sprites that share one 400-entry table of byte keys with parallel short
 * values, plus the slotValues array. Each sprite owns a sorted range [firstIndex, endIndex) of
 * that table, and the ranges lie in slot order. For that reason every insert or removal shifts the
 * ranges of all later slots. A value is an offset into slotValues that EffectTable hands out, and
 * EffectTable.applyEffect is called with phase 0 to update, 3 to paint and 2 when a key goes.
 * initPool must run before any other call.
 */
import javax.microedition.lcdui.Graphics;

public final class Sprite
{
	/**
	 * With the default 80 the derived sizes are 40, 80, 160, 320 and 640; setCellSize recomputes
	 * all of them together.
	 */
	public static int cellSize = 80;
	public static int halfCellSize = cellSize >> 1;
	public static int unitSize = cellSize;
	public static int doubleCellSize = cellSize << 1;
	public static int quadCellSize = cellSize << 2;
	public static int octCellSize = cellSize << 3;
	public static int slotCount;
	// Keys of all sprites share one table; each sprite owns the range [firstIndex, endIndex)
	public static byte[] keyBytes;
	public static short[] valueShorts;
	/**
	 * An entry of -32767 marks a slotValues cell with no live key.
	 */
	public static int[] slotValues;
	public static int usedSlots;
	public static Sprite[] slots;
	public int posX;
	public int posY;
	public boolean alive;
	public boolean drawable;
	public boolean hidden;
	public boolean flagged;
	public boolean finished;
	public short kind;
	public short firstIndex;
	public short endIndex;
	public short slotIndex;

	/**
	 * slotValues is sized by EffectTable.totalSize, and the key table has a fixed 400 entries.
	 */
	public static void initPool(int size)
	{
		slotCount = size;
		slots = new Sprite[size];
		keyBytes = new byte[400];
		valueShorts = new short[400];
		slotValues = new int[EffectTable.totalSize];
		resetPool();
	}

	/**
	 * Key -1 marks a free table entry. Sprites are created only on the first call; later calls
	 * reuse them and reset every range to empty at 0.
	 */
	public static void resetPool()
	{
		for(int i = 0; i < EffectTable.totalSize; i++)
		{
			slotValues[i] = -32767;
		}

		for(int i = 0; i < 400; i++)
		{
			keyBytes[i] = -1;
		}

		for(int j = 0; j < slotCount; j++)
		{
			if(slots[j] == null)
			{
				slots[j] = new Sprite();
			}

			slots[j].reset();
		}

		usedSlots = 0;
	}

	public static final void setCellSize(int value)
	{
		cellSize = value;
		halfCellSize = cellSize >> 1;
		unitSize = cellSize;
		doubleCellSize = cellSize << 1;
		quadCellSize = cellSize << 2;
		octCellSize = cellSize << 3;
	}

	public static final int[] getSlotValues()
	{
		return slotValues;
	}

	private static void setSlotValue(int idx, int v)
	{
		slotValues[idx] = v;
	}

	public static final int getSlotCount()
	{
		return slotCount;
	}

	public static final Sprite getSlot(int idx)
	{
		return slots[idx];
	}

	public static final Sprite spawn(int kind, int x, int y)
	{
		return allocate(x, y, 0, kind);
	}

	/**
	 * Takes the first slot whose kind is -1 and returns null when there is none. usedSlots is a
	 * high-water mark, so taking slot 4 makes it at least 5. Mode 0, the only mode spawn passes,
	 * leaves flagged false.
	 */
	private static Sprite allocate(int x, int y, int mode, int kind)
	{
		int i = 0;
		int cnt = slotCount;
		while(i < cnt)
		{
			Sprite o = slots[i];
			if(o.kind == -1)
			{
				o.posX = x;
				o.posY = y;
				o.kind = (short)kind;
				o.slotIndex = (short)i;
				o.alive = true;
				o.drawable = true;
				if(mode == 0)
				{
					o.flagged = false;
				}
				else
				{
					o.flagged = true;
				}
				if(usedSlots <= i)
				{
					usedSlots = i + 1;
				}
				return o;
			}
			i++;
		}
		return null;
	}

	/**
	 * Both flushes run, so every key of the sprite is removed with its phase-2 effect before the
	 * slot is marked free.
	 */
	public static void release(Sprite s)
	{
		s.kind = -1;
		s.flushLow();
		s.flushHigh();
		s.alive = false;
		s.drawable = false;
		s.flagged = false;
		s.finished = false;
		s.hidden = false;
	}

	public Sprite()
	{
		reset();
	}

	private final void reset()
	{
		posX = 0;
		posY = 0;
		alive = false;
		drawable = false;
		flagged = false;
		finished = false;
		hidden = false;
		kind = -1;
		firstIndex = 0;
		endIndex = 0;
		slotIndex = -1;
	}

	public final void setKind(int v)
	{
		kind = (short)v;
	}

	public final int getValue(int key)
	{
		return lookupValue(key);
	}

	public final int fetchValue(int key)
	{
		return fetchOrLoadValue(key);
	}

	public final void deleteKey(int key)
	{
		removeKey(key);
	}

	public final void enable(int keyIndex)
	{
		enableKey(keyIndex);
	}

	public final void disable(int keyIndex)
	{
		disableKey(keyIndex);
	}

	public final void flushHigh()
	{
		flush(true);
	}

	/**
	 * Keys in a range are ascending, so the scan stops at the first larger key. It returns the
	 * slotValues offset, or -1 when the key is absent.
	 */
	public final int lookupValue(int x)
	{
		int i = firstIndex;
		int e = endIndex;
		while(i < e)
		{
			byte c = keyBytes[i];
			if(c == x)
			{
				return valueShorts[i];
			}
			if(c > x)
			{
				break;
			}
			i++;
		}
		return -1;
	}

	/**
	 * Returns the value for key x, inserting it in sorted position if missing. An insert shifts
	 * every later key in the shared table right by one up to the first -1, then shifts the ranges
	 * of all later slots by one. A missing key whose effect has no free slot is not inserted, and
	 * -1 is returned.
	 */
	public final int fetchOrLoadValue(int x)
	{
		int i = firstIndex;
		int e = endIndex;
		int best = i;
		int free = -1;
		// A free effect slot is only requested when the key is missing.
		if(lookupValue(x) == -1 && (free = EffectTable.findFreeSlot(x)) == -1)
		{
			System.out.println("Error");
			return -1;
		}
		while(true)
		{
			byte c = keyBytes[i];
			// For an existing key, its slotValues cell is reset to 0.
			if(x == c && i < e)
			{
				short s = valueShorts[i];
				setSlotValue(s + 0, 0);
				return s;
			}
			// Reaching the first free entry means the key goes at the end of the used table.
			if(c == -1)
			{
				best = i;
				break;
			}
			if(x >= c && e != i)
			{
				i++;
				continue;
			}
			// The insertion point has been found; the entries from here up to the next free entry
			// move right by one.
			best = i;
			byte c2 = 0;
			do
			{
				i++;
				c2 = keyBytes[i];
			}
			while(c2 != -1);
			for(int j = i; j > best; j--)
			{
				keyBytes[j] = keyBytes[j - 1];
				valueShorts[j] = valueShorts[j - 1];
			}
			keyBytes[best] = -1;
			break;
		}
		keyBytes[best] = (byte)x;
		// Effect value is the free one EffectTable gave above.
		valueShorts[best] = (short)free;
		if(i >= e)
		{
			int k = slotIndex + 1;
			endIndex++;
			for(int k2 = k; k2 < slotCount; k2++)
			{
				Sprite s = getSlot(k2);
				s.endIndex++;
				s.firstIndex++;
			}
		}
		short r = valueShorts[best];
		// A newly inserted key's slotValues cell also starts at 0.
		setSlotValue(r + 0, 0);
		return r;
	}

	public final void removeKey(int x)
	{
		int i = firstIndex;
		int e = endIndex;
		int idx = -1;
		while(i < e)
		{
			byte c = keyBytes[i];
			if(c == x)
			{
				idx = i;
				break;
			}
			if(c > x)
			{
				return;
			}
			i++;
		}
		if(idx == -1)
		{
			return;
		}
		byte k = keyBytes[idx];
		short r = valueShorts[idx];
		// Entries after the removed one move left until the first free entry; the last table entry
		// is then freed.
		for(int j = idx; j < 399; j++)
		{
			byte c2 = keyBytes[j + 1];
			if(keyBytes[j] == -1)
			{
				break;
			}
			keyBytes[j] = c2;
			valueShorts[j] = valueShorts[j + 1];
		}
		keyBytes[399] = -1;
		int k2 = slotIndex + 1;
		endIndex--;
		for(int k3 = k2; k3 < slotCount; k3++)
		{
			Sprite o = getSlot(k3);
			o.endIndex--;
			o.firstIndex--;
		}
		// The cell is marked unused before phase 2 runs with the removed key and value.
		setSlotValue(r + 0, -32767);
		EffectTable.applyEffect(2, this, k, r, 0, 0, null);
	}

	public final void enableKey(int x)
	{
		int i = lookupValue(x);
		if(i != -1)
		{
			// Enabling writes 1 into the key's slotValues cell, and disabling writes 0.
			setSlotValue(i, 1);
		}
	}

	public final void disableKey(int x)
	{
		int i = lookupValue(x);
		if(i != -1)
		{
			setSlotValue(i, 0);
		}
	}

	public final void flushLow()
	{
		flush(false);
	}

	/**
	 * Keys of 61 and up count as high and the rest as low. Since keys are sorted, the low keys sit
	 * at the start of the range and the high keys at its end. With keys [3, 10, 70, 80], a high
	 * flush gives n = 2 and startFetch = endIndex - 2.
	 */
	private final void flush(boolean high)
	{
		int startIndex = firstIndex;
		int endIndexVal = endIndex;
		int n = 0;
		int startFetch = startIndex;
		for(int i = startIndex; i < endIndexVal; i++)
		{
			byte c = keyBytes[i];
			if((high && c >= 61) || (!high && c < 61))
			{
				n++;
			}
			else if(c >= 61)
			{
				break;
			}
		}
		if(high)
		{
			startFetch = endIndexVal - n;
		}
		if(n == 0)
		{
			return;
		}
		byte[] keys = keyBytes;
		int maxIndex = 399;
		for(int i = 0; i < n; i++)
		{
			// The flushed entries are staged at the table's tail, from index 399 down, before the
			// compaction overwrites them.
			valueShorts[maxIndex] = valueShorts[startFetch + i];
			keyBytes[maxIndex] = keyBytes[startFetch + i];
			maxIndex--;
		}
		int maxScore = maxIndex + 1;
		// Later entries move down over the gap until a free entry is reached.
		for(int i = startFetch + n; i < maxScore; i++)
		{
			byte c = keys[i];
			if(keyBytes[startFetch] == -1)
			{
				break;
			}
			keyBytes[startFetch] = c;
			valueShorts[startFetch] = valueShorts[i];
			startFetch++;
		}
		endIndex -= n;
		int e = slotIndex + 1;
		for(int i = e; i < slotCount; i++)
		{
			Sprite s = getSlot(i);
			s.endIndex -= n;
			s.firstIndex -= n;
		}
		// Each staged entry is cleared in slotValues, passed to phase 2, then freed.
		for(int i = 0; i < n; i++)
		{
			short r = valueShorts[maxScore + i];
			setSlotValue(r + 0, -32767);
			EffectTable.applyEffect(2, this, keyBytes[maxScore + i], r, 0, 0, null);
			keyBytes[maxScore + i] = -1;
		}
	}

	public final void updateKeys(int elapsed)
	{
		runKeys(elapsed, null, false);
	}

	public final void draw(Graphics g)
	{
		runKeys(0, g, true);
	}

	public static final void setValueByKey(int key, int v)
	{
		// Relinks the NodeTable node found for key with v, and does nothing when there is none.
		int i = NodeTable.findNodeIndex(key);
		if(i != -1)
		{
			NodeTable.relinkNode(i, v);
		}
	}

	private void runKeys(int elapsed, Graphics g, boolean painting)
	{
		// Hidden sprites skip both passes. Painting needs drawable, and updating needs alive.
		if(hidden) return;
		boolean ok = (painting ? drawable : alive);
		if(ok)
		{
			int start = firstIndex;
			int e = endIndex;
			int r = 1;
			// Walks from the last key backward. The bounds are reread after every step because an
			// effect may add or remove keys: with e = 5, r = 1 visits 4 and then r = 2 visits 3.
			for(int i = e - 1; i >= start; i = e - r)
			{
				byte c = keyBytes[i];
				if(c == -1)
				{
					return;
				}
				if(painting)
				{
					// The paint pass handles keys from 61 up; the update pass handles keys below 61
					// and then sets finished.
					if(c >= 61)
					{
						EffectTable.applyEffect(3, this, c, valueShorts[i], 0, 0, g);
					}
				}
				else if(c < 61)
				{
					EffectTable.applyEffect(0, this, c, valueShorts[i], elapsed, 0, null);
				}
				r++;
				start = firstIndex;
				e = endIndex;
			}
			// finished is set only when the update pass reaches the start of the range, not when
			// it stops at a free entry.
			if(!painting)
			{
				finished = true;
			}
		}
	}
}
