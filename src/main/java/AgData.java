/*
 * Reads a node hierarchy and several lookup tables from a binary stream into static arrays that
 * every accessor shares. The data must be loaded before any other method is used. The stream
 * starts with five short counts, followed by the sections in the same order. isAncestor and
 * getParent walk parentIndex upward, and -1 marks a node with no parent.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class AgData
{
    /**
     * Entry i holds the parent of node i, or -1 at a root; isAncestor stops when it reaches that
     * value.
     */
    public static short[] parentIndex;
    public static short[] childIndex;
    public static short[] table;
    public static short[] pairsFirst;
    public static short[] pairsSecond;
    public static short[] rangeFirst;
    public static short[] rangeSecond;
    public static short[] values;

    public static final int parentCount()
    {
        return AgData.parentIndex.length;
    }

    public static final int tableCount()
    {
        return AgData.table.length;
    }

    public static final int pairCount()
    {
        return AgData.pairsFirst.length;
    }

    public static final int rangeCount()
    {
        return AgData.rangeFirst.length;
    }

    public static final int getChild(int idx)
    {
        return childIndex[idx];
    }

    /**
     * Each value is read as a big-endian signed short. The counts come in this order: parent/child
     * pairs, table, pair, range, value. On an IOException reading stops, so arrays already
     * allocated stay partly filled.
     */
    public static void load(DataInputStream dis)
    {
        // The flag stays set for the whole read and is cleared afterwards, even after an
        // IOException, because the catch falls through.
        ResourceManager.mNoCache = true;
        try
        {
            short pc = dis.readShort();
            short tc = dis.readShort();
            short pic = dis.readShort();
            short rc = dis.readShort();
            short vc = dis.readShort();
            parentIndex = new short[pc];
            childIndex  = new short[pc];
            for (int i = 0; i < pc; i++)
            {
                parentIndex[i] = dis.readShort();
                childIndex[i] = dis.readShort();
            }
            table = new short[tc];
            for (int i = 0; i < tc; i++)
            { table[i] = dis.readShort(); }
            pairsFirst = new short[pic];
            pairsSecond = new short[pic];
            for (int i = 0; i < pic; i++)
            {
                pairsFirst[i] = dis.readShort();
                pairsSecond[i] = dis.readShort();
            }
            rangeFirst = new short[rc];
            rangeSecond = new short[rc];
            for (int i = 0; i < rc; i++)
            {
                rangeFirst[i] = dis.readShort();
                rangeSecond[i] = dis.readShort();
            }
            values = new short[vc];
            for (int i = 0; i < vc; i++)
            { values[i] = dis.readShort(); }
        }
        catch (IOException e)
        { System.out.println("AG_Data.load() : IO Exception"); }
        ResourceManager.mNoCache = false;
    }

    /**
     * A node counts as its own ancestor. With parentIndex {-1, 0, 1}, isAncestor(2, 0) steps 2→1→0
     * and returns true, while isAncestor(2, 5) reaches -1 and returns false. Passing -1 as the
     * ancestor returns true once the chain ends.
     */
    public static boolean isAncestor(int node, int ancestor)
    {
        if (node == ancestor)
        { return true; }
        short p;
        while ((p = parentIndex[node]) != ancestor)
        {
            if (p == -1)
            { return false; }
            node = p;
        }
        return true;
    }

    public static int getParent(int agIndex)
    {
        // -1 passes straight through, so repeated calls settle at -1 above a root.
        return agIndex == -1 ? -1 : parentIndex[agIndex];
    }
}
