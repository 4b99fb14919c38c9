/*
 * Keeps a packed table of at most 44 nodes, each tied to a sprite slot, and drives their behaviour
 * through AgData edges found from each node's chain of entries. Every node owns a 16-short row in
 * nodeSlots (kind, id, flags, up to 13 chain entries) and a 32-short row in nodeLinks that maps
 * keys to values. acquireSlot creates and seeds both rows, and freeSlot closes the gap, so node
 * indices shift down after a removal. relinkNode, flushNode and resetNode follow chain entries
 * back through the mappings and let tryEdges apply EffectTable effects. cellIndex and entryIndex
 * cache lookups by id and by kind, and recalcPriorities must run before paintNodes, which walks
 * the order recalcPriorities writes.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class NodeTable {
    public static final int getNodeCount() { return nodeCount; }

    // 16 shorts per node: [0] kind, [1] id, [2] flags, [3..15] chain entries
    public static short[] nodeSlots;
    // 32 shorts per node: keys at [0..15], mapped values at [16..31]
    public static short[] nodeLinks;
    // [0..44] node order sorted by priority, [45..] priority of each node
    public static byte[] priorities;
    /**
     * Live nodes fill rows 0 to nodeCount - 1, because freeSlot shifts later rows down over a
     * removed one.
     */
    public static int nodeCount;
    /**
     * Four 16-entry columns for triples: first at [0..15], second plus one at [16..31], third at
     * [32..47] and the value at [48..63].
     */
    public static short[] pairKeys;
    /**
     * Number of pairs in aliasPairs, not in pairKeys.
     */
    public static int pairCount;
    /**
     * Up to 8 alias pairs: source values at [0..7] and their aliases at [8..15].
     */
    public static short[] aliasPairs;
    public static int tripleCount;
    /**
     * Maps a node id from 0 to 59 to its node index, or -1; findNodeIndex checks the entry before
     * using it.
     */
    public static short[] cellIndex;
    /**
     * One entry per AgData kind: -1 when unused, the owner's node id when one node holds it, or a
     * negative shared count (see markRefs).
     */
    public static short[] entryIndex;

    private static short[] slotArray() {
        return nodeSlots;
    }

    public static void init(DataInputStream stream, int poolSize) {
        // The sizes allow 45 rows: 720 is 45 times 16 slot shorts, 1440 is 45 times 32 link
        // shorts, and 90 bytes hold a 45-entry order plus 45 priorities.
        nodeSlots = new short[720];
        nodeLinks = new short[1440];
        priorities = new byte[90];

        pairKeys = new short[64];
        tripleCount = 0;

        aliasPairs = new short[16];

        cellIndex = new short[60];

        EffectTable.initTables();
        SpriteSlots.initSlots();
        // AgData must be loaded before entryIndex can be sized by its parent count, and reset runs
        // last because it fills entryIndex.
        Sprite.initPool(poolSize);
        AgData.load(stream);
        entryIndex = new short[AgData.parentCount()];
        reset();
    }

    public static void reset() {
        int i;

        // Slots, links, cellIndex and entryIndex go back to -1, the empty marker throughout this
        // class; priorities go back to 0.
        for (i = 0; i < 720; i++) {
            nodeSlots[i] = (short)-1;
        }

        for (i = 0; i < 1440; i++) {
            nodeLinks[i] = (short)-1;
        }

        for (i = 0; i < 90; i++) {
            priorities[i] = (byte)0;
        }

        tripleCount = 0;
        pairCount = 0;

        for (i = 0; i < 60; i++) {
            cellIndex[i] = (short)-1;
        }

        for (i = 0; i < AgData.parentCount(); i++) {
            entryIndex[i] = (short)-1;
        }

        SpriteSlots.clearSlotUsage();
        nodeCount = 0;
    }

    /**
     * Records that, within this node, oldValue now maps to newValue, then rewrites matching chain
     * entries; this does nothing for an unknown node, when the two values are equal, or when a new
     * key finds all 16 key entries in use.
     */
    public static void replaceMapping(int node, int oldValue, int newValue) {
        int nodeIndex;
        int linkBase;
        int i5;
        int i6;
        int linkValue;
        int foundKey;
        int freeSlot;
        int previousValue;

        nodeIndex = findNodeIndex(node);
        if (nodeIndex == -1) {
            return;
        } else if (oldValue == newValue) {
            return;
        }

        // Each node has 32 link shorts, so node 2 keeps its keys at 64..79 and the matching values
        // at 80..95.
        linkBase = nodeIndex << 5;
        i5 = linkBase;
        i6 = linkBase + 16;
        foundKey = 0;
        previousValue = -1;
        freeSlot = -1;

        // The scan runs over the 16 keys only; the first -1 ends the used part.
        while (true) {
            if (i5 < i6) {
                linkValue = nodeLinks[i5];

                if (linkValue == oldValue) {
                    foundKey = 1;
                    previousValue = nodeLinks[i5 + 16];
                    nodeLinks[i5 + 16] = (short)newValue;
                    break;
                } else if (linkValue == -1) {
                    freeSlot = i5;
                    break;
                } else {
                    ++i5;
                }
            } else {
                freeSlot = -1;
                break;
            }
        }

        // When no key matched and no -1 turned up, freeSlot stays -1 and the node takes no new key.
        if (foundKey == 0) {
            if (freeSlot == -1) {
                return;
            }
            nodeLinks[freeSlot] = (short)oldValue;
            nodeLinks[freeSlot + 16] = (short)newValue;
        }

        // Chain entries start at word 3 of the node's row. Both the old key and the value it
        // mapped to before are rewritten: with 5→9 already stored, replaceMapping(n, 5, 12) turns
        // chain entries 5 and 9 into 12.
        i5 = (nodeIndex << 4) + 3;
        i6 = i5 + 13;

        for (; i5 < i6; i5++) {
            linkValue = nodeSlots[i5];
            if (linkValue == -1) {
                return;
            }

            if (linkValue == oldValue) {
                nodeSlots[i5] = (short)newValue;
            }

            if (linkValue == previousValue) {
                nodeSlots[i5] = (short)newValue;
            }
        }

        return;
    }

    /**
     * Drops the key equal to value and shifts the later keys and their values down one place, so
     * no gap sits in front of the first -1; chain entries holding the dropped value go back to the
     * key, the reverse of replaceMapping.
     */
    public static void removeMapping(int node, int value) {
        int nodeIndex;
        int linkBase;
        int linkBase16;
        int i;
        int removedValue = value;

        nodeIndex = findNodeIndex(node);
        if (nodeIndex == -1) {
            return;
        }

        linkBase = nodeIndex << 5;
        linkBase16 = linkBase + 16;
        i = linkBase;

        int linkValue;
        while (true) {
            // Reaching the end of the keys without a match leaves the node unchanged.
            if (i >= linkBase16) {
                return;
            }

            linkValue = nodeLinks[i];
            // Read on every step, so at the match this holds the value that the removed key mapped
            // to.
            removedValue = nodeLinks[i + 16];
            if (linkValue == value) {
                nodeLinks[i] = (short)-1;
                nodeLinks[i + 16] = (short)-1;

                int dest = i;
                int src = i + 1;

                // The copy stops at the last key entry, which is then cleared, so a full node
                // keeps no copy of its last mapping.
                for (; src < linkBase16; src++) {
                    nodeLinks[dest] = nodeLinks[src];
                    nodeLinks[dest + 16] = nodeLinks[src + 16];
                    dest++;
                }
                nodeLinks[dest] = (short)-1;
                nodeLinks[dest + 16] = (short)-1;
                break;
            }

            // A -1 key ends the used part, so a value that is absent returns here and the chain is
            // not touched.
            if (linkValue == -1) {
                return;
            }

            i++;
        }

        // This point is reached only after the key was removed; removedValue holds its value.
        i = (nodeIndex << 4) + 3;
        int slotBase = i + 13;

        while (true) {
            if (i < slotBase) {
                linkValue = nodeSlots[i];
                // Entries that had been rewritten to the mapped value go back to the removed key:
                // when 5→12 is dropped, chain entries 12 become 5.
                if (linkValue == removedValue) {
                    nodeSlots[i] = (short)value;
                }

                if (linkValue == -1) {
                    break;
                }
                i++;
            } else {
                break;
            }
        }
        return;
    }

    /**
     * Follows a value back to the key that maps to it, the opposite direction from
     * findValueForKey; when nothing matches the input comes back unchanged, and callers stop on
     * that.
     */
    private static int findKeyForValue(int nodeIndex, int value) {
        int i;
        int end;
        int i2;
        int linkValue;

        i = nodeIndex << 5;
        end = i + 32;
        // Scans only the value half and stops at the first unused value.
        for (i2 = i + 16; i2 < end; i2++) {
            linkValue = nodeLinks[i2];
            if (linkValue == value) {
                return nodeLinks[i2 - 16];
            }
            if (linkValue == -1) {
                break;
            }
        }
        return value;
    }

    /**
     * Forward lookup over the key half. It returns the key itself when the key has no mapping, and
     * setChainEnd and insertIntoChain loop until they reach that fixed point.
     */
    private static int findValueForKey(int nodeIndex, int key) {
        int i;
        int end;
        int i2;
        int linkValue;

        i = nodeIndex << 5;
        end = i + 16;
        for (i2 = i; i2 < end; i2++) {
            linkValue = nodeLinks[i2];
            if (linkValue == key) {
                return nodeLinks[i2 + 16];
            }
            if (linkValue == -1) {
                break;
            }
        }
        return key;
    }

    /**
     * Returns the existing node for the sprite, or else creates one and seeds its mappings by
     * climbing the AgData parent chain. At each step the parent's child is remapped to the current
     * child, so inherited entries resolve to the most specific type. Returns -1 when 44 nodes
     * already exist.
     */
    public static int acquireSlot(Sprite sprite) {
        int nodeIndex;
        int key;
        int node;
        int child;
        int firstChild;
        int parent;

        nodeIndex = findNodeIndex(sprite.slotIndex);
        if (nodeIndex != -1) {
            return nodeIndex;
        }

        key = sprite.kind;
        node = allocateSlot(sprite.slotIndex, key);
        if (node == -1) {
            return -1;
        }
        firstChild = AgData.getChild(key);

        while (true) {
            child = AgData.getChild(key);
            parent = AgData.getParent(key);
            if (parent != key && parent != -1) {
                int childOfParent = AgData.getChild(parent);
                replaceMapping(sprite.slotIndex, childOfParent, child);
                key = parent;
            } else {
                break;
            }
        }

        // The first chain entry becomes the kind's own child, followed through the mappings just
        // added. The new node is then run once against the edges for alias-resolved value 127.
        setChainEnd(node, firstChild);
        relinkNode(node, resolveAlias(127));
        return node;
    }

    /**
     * Removes the node but leaves its sprite allocated; destroyNode also releases the sprite.
     */
    public static void releaseNode(int node) {
        if (node == -1) {
            return;
        }
        freeSlot(node);
        return;
    }

    /**
     * Live rows are packed, so scanning up to and including row nodeCount finds the first free
     * row; with three nodes that is row 3, slot 48. The method returns the row index, not the slot
     * offset.
     */
    private static int allocateSlot(int nodeId, int kind) {
        int slot = 0;
        int i;
        int i5;
        int i6;
        int i7;

        if (nodeCount == 44) {
            return -1;
        }

        i = 0;

        while (true) {
            if (i > nodeCount) {
                break;
            }

            slot = i << 4;
            if (nodeSlots[slot] == -1) {
                break;
            }

            i++;
        }

        i = 0;

        while (true) {
            if (i < 16) {
                nodeSlots[slot + i] = (short)-1;
                i++;
            } else {
                break;
            }
        }

        nodeSlots[slot + 0] = (short)kind;
        nodeSlots[slot + 1] = (short)nodeId;
        nodeSlots[slot + 2] = (short)0;

        // The row index times 32 gives the link row, so row 3 clears links 96..127.
        i7 = slot >> 4;
        i5 = i7 << 5;
        i6 = i5 + 32;
        i7 = i5;

        while (true) {
            if (i7 < i6) {
                nodeLinks[i7] = (short)-1;
                i7++;
            } else {
                break;
            }
        }

        nodeCount++;
        // nodeId indexes cellIndex, so it must be below 60.
        cellIndex[nodeId] = (short)(slot >> 4);
        markRefs(kind, nodeId);
        return slot >> 4;
    }

    /**
     * Removing a row moves every later node down one index, so any node index stored above it is
     * stale afterwards; find the node again with findNodeIndex.
     */
    private static void freeSlot(int node) {
        int i2;
        int i3;
        int uniformIndex;
        int uniformRow;
        int pairKey;

        pairKey = getNodeKey(node);
        uniformRow = getNodeId(node);
        cellIndex[uniformRow] = (short)-1;

        i2 = node + 1;
        i3 = nodeCount;

        // cellIndex is updated before the rows move, while getNodeId still reads each later node
        // at its old row i2; that node's new index is i2 - 1.
        for (; i2 < i3; i2++) {
            uniformRow = getNodeId(i2);
            cellIndex[uniformRow] = (short)(i2 - 1);
        }

        i2 = node;
        i3 = nodeCount - 1;

        for (; i2 < i3; i2++) {
            uniformIndex = i2 << 4;
            uniformRow = uniformIndex + 16;
            // i3 doubles as the inner word counter and is set back to the row bound after each row
            // is copied.
            i3 = 0;
            while (true) {
                if (i3 < 16) {
                    nodeSlots[uniformIndex + i3] = nodeSlots[uniformRow + i3];
                    i3++;
                } else {
                    break;
                }
            }
            i3 = nodeCount - 1;
        }

        uniformIndex = nodeCount - 1 << 4;
        uniformRow = 0;
        while (true) {
            if (uniformRow < 16) {
                nodeSlots[uniformIndex + uniformRow] = (short)-1;
                uniformRow++;
            } else {
                break;
            }
        }

        uniformRow = node << 5;
        // The whole link array from this row onward shifts down by one 32-short row, and the tail
        // row is filled with -1.
        for (uniformIndex = uniformRow; uniformIndex < 1440; uniformIndex++) {
            int next = uniformIndex + 32;
            if (next < 1440) {
                nodeLinks[uniformIndex] = nodeLinks[next];
            } else {
                nodeLinks[uniformIndex] = (short)-1;
            }
        }

        // nodeCount drops before clearRefs, so the rescan in findSlotFor stops at the last live
        // row and does not read the cleared one.
        nodeCount--;
        clearRefs(pairKey);
    }

    public static void destroyNode(int node) {
        if (node == -1) {
            return;
        }

        // The sprite is released before the row is freed, while getNodeId can still read the id.
        int i = getNodeId(node);
        Sprite sprite = Sprite.getSlot(i);
        Sprite.release(sprite);
        freeSlot(node);
        return;
    }

    /**
     * The reference counts move from the old kind's ancestor chain to the new kind's after the
     * kind is stored, because the rescan in clearRefs must no longer see this node under the old
     * kind.
     */
    public static void reassignNode(int node, int newKind) {
        if (node == -1) {
            return;
        }

        int nodeId = getNodeId(node);
        int oldKind = getNodeKey(node);

        int slot = (node << 4) + 0;

        nodeSlots[slot] = (short)newKind;

        clearRefs(oldKind);
        markRefs(newKind, nodeId);

        Sprite sprite = Sprite.getSlot(nodeId);

        // Keeps the sprite's own kind equal to the node's kind word.
        sprite.setKind(newKind);
        return;
    }

    /**
     * Tries each chain entry in order with the alias-resolved value and stops at the first entry
     * whose search handles an edge, or at the first -1. During the walk the flags word holds the
     * position of the entry being tried (2 for the third entry), and the saved flags are restored
     * at the end.
     */
    public static void relinkNode(int node, int value) {
        if (node == -1) {
            return;
        }

        int resolved = resolveAlias(value);
        int flags = getFlags(node);

        setFlags(node, 0);

        int start = (node << 4) + 3;
        int i = start;
        int end = start + 13;

        while (i < end) {
            setFlags(node, i - start);

            int key = nodeSlots[i];
            if (key == -1) {
                break;
            } else if (searchChain(node, key, resolved)) {
                break;
            } else {
                i++;
            }
        }

        setFlags(node, flags);
        return;
    }

    /**
     * Tries the key, then the key mapped to it, and so on backwards; with 5→9 stored, key 9 is
     * tried and then 5. It returns true on the first handled edge, or false once a key has no key
     * mapped to it.
     */
    private static boolean searchChain(int node, int key, int target) {
        int mapped;
        boolean handled;

        for (;;) {
            mapped = findKeyForValue(node, key);
            handled = tryEdges(node, key, target);

            if (handled || mapped == key) {
                return handled;
            }
            key = mapped;
        }
    }

    /**
     * Finds the first pair in this key's AgData pair range whose first value is target - 127
     * (target 131 gives 4). It then applies every range row of that pair to the node's sprite
     * through EffectTable. It returns true as soon as such a pair exists, even when the pair's row
     * range is empty.
     */
    private static boolean tryEdges(int node, int key, int target) {
        int rankBase;
        int rStart;
        int rEnd;
        int tableCount;
        int pairTotal;
        int rowStart;
        int rowEnd;
        int queryKey;
        int min;
        int category;
        int value;
        Sprite sprite;

        sprite = Sprite.getSlot(getNodeId(node));

        rankBase = target - 127;

        rStart = AgData.table[key];
        tableCount = AgData.tableCount();
        pairTotal = AgData.pairCount();

        // The last key's range runs to the end of the pair list; every other key's range ends
        // where the next key's begins.
        if (key == tableCount - 1) {
            rEnd = pairTotal;
        } else {
            rEnd = AgData.table[key + 1];
        }

        for (int i = rStart; i < rEnd; i++) {
            if (AgData.pairsFirst[i] == rankBase) {
                rowStart = AgData.pairsSecond[i];

                int rowCount = AgData.rangeCount();
                // Likewise, the last pair's rows run to the end of the range list.
                if (i == pairTotal - 1) {
                    rowEnd = rowCount;
                } else {
                    rowEnd = AgData.pairsSecond[i + 1];
                }

                for (int j = rowStart; j < rowEnd; j++) {
                    queryKey = AgData.rangeFirst[j];
                    min = AgData.rangeSecond[j];
                    category = EffectTable.getCategory(queryKey);
                    if (category == 0) {
                        // -1: the key's operation has no free unit, so nothing is set up.
                        if ((value = sprite.fetchOrLoadValue(queryKey)) != -1)
                            EffectTable.applyEffect(1, sprite, queryKey, value, 0, min, AgData.values);
                    } else if (category == 1) {
                        // Category 1 uses fetchValue without loading, and skips the effect when it
                        // returns -1.
                        if ((value = sprite.fetchValue(queryKey)) != -1)
                            EffectTable.applyEffect(1, sprite, queryKey, value, 0, min, AgData.values);
                    } else if (category == 2) {
                        // Category 2 needs no looked-up value and is applied with -1 as its first
                        // argument.
                        EffectTable.applyEffect(-1, sprite, queryKey, 0, 0, min, AgData.values);
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Takes a node id; an unknown id gives index -1, which relinkNode ignores.
     */
    public static void relinkByIndex(int nodeId, int value) {
        int index = findNodeIndex(nodeId);

        relinkNode(index, value);
        return;
    }

    public static int findNodeIndex(int nodeId) {
        int index;
        int count;
        int currentId;

        if (nodeId == -1) {
            return -1;
        }

        // Fast path: the cached index is used only if that row still holds this id; otherwise a
        // linear scan finds the node.
        index = cellIndex[nodeId];
        if (index == -1) {
            return -1;
        } else if (nodeId == getNodeId(index)) {
            return index;
        }

        count = getNodeCount();
        index = 0;

        int i;
        while (true) {
            if (index < count) {
                currentId = getNodeId(index);
                if (currentId == nodeId) {
                    i = index;
                    break;
                }

                index++;
            } else {
                i = -1;
                break;
            }
        }
        return i;
    }

    public static final int getNodeId(int nodeIndex) {
        return slotArray()[(nodeIndex << 4) + 1];
    }

    public static final int getNodeKey(int nodeIndex) {
        return slotArray()[(nodeIndex << 4) + 0];
    }

    /**
     * Scans the rows after node for the next one whose kind passes AgData.isAncestor against
     * nodeId, and returns -1 after the last row.
     */
    private static int findNextInChain(int nodeId, int node) {
        int count = getNodeCount() - 1;
        while (node < count) {
            int key = getNodeKey(++node);
            if (AgData.isAncestor(key, nodeId)) {
                return node;
            }
        }
        return -1;
    }

    public static int findSlotFor(int nodeId) {
        int i;
        int j;

        if (nodeId == -1) {
            return -1;
        } else if (entryIndex[nodeId] >= 0) {
            return findNodeIndex(entryIndex[nodeId]);
        }
        j = 0;
        i = nodeCount;
        for (; j < i; j++) {
            int key = getNodeKey(j);
            if (AgData.isAncestor(key, nodeId)) {
                return j;
            }
        }

        return -1;
    }

    public static int noSlot() {
        return -1;
    }

    /**
     * Used with findSlotFor to walk the nodes of one kind. When the kind has a single owner and
     * that owner is the current node, the walk ends at once; otherwise scanning goes on from the
     * next row.
     */
    public static int nextNodeInPath(int nodeId, int node) {
        if (entryIndex[nodeId] == getNodeId(node)) {
            return -1;
        }
        return findNextInChain(nodeId, node);
    }

    public static void recalcPriorities(int elapsed) {
        int j;
        Sprite sprite;
        // All sprites are reset and updated before priorities are read, so each priority reflects
        // this step's keys.
        for (j = 0; j < Sprite.usedSlots; j++) {
            sprite = Sprite.getSlot(j);
            sprite.finished = false;
        }

        for (j = 0; j < Sprite.usedSlots; j++) {
            sprite = Sprite.getSlot(j);
            sprite.updateKeys(elapsed);
        }

        int codeIdx = 0;
        int maxPri = 0;

        for (j = 0; j < nodeCount; j++) {
            int slot = 45 + j;
            int nodeId = getNodeId(j);
            int val;
            if (nodeId == -1) {
                val = 100;
            } else {
                sprite = Sprite.getSlot(nodeId);

                // Key 30 selects the paint priority; nodes without that key, or with an id of -1,
                // get 100.
                val = sprite.lookupValue(30);
                if (val != -1) {
                    val = OnScreenWatcher.getPaintPriority(val);
                } else {
                    val = 100;
                }
            }

            // Priorities are kept as bytes, so 300 would be stored as 44. maxPri starts at 0, so
            // the ordering scan never begins below 0.
            if (maxPri < (byte)val) {
                maxPri = (byte)val;
            }

            priorities[slot] = (byte)val;
        }
        int scanMin;
        int minVal;

        // order nodes by descending priority, down to the lowest byte -128
        for (scanMin = maxPri; scanMin > -129; scanMin = minVal) {
            // Each pass appends, in index order, every node whose priority equals scanMin, and
            // finds the next lower priority. Priorities 5, 2, 5 give the order 0, 2, 1. The loop
            // ends when no lower value is left and minVal stays -129.
            minVal = -129;
            for (j = 0; j < nodeCount; j++) {
                int p = priorities[45 + j];
                if (p == scanMin) {
                    priorities[codeIdx++] = (byte)j;
                }
                if (p < scanMin) {
                    if (minVal < p) {
                        minVal = p;
                    }
                }
            }
        }

        EffectTable.resetSlotStates();
    }

    public static void paintNodes(Graphics graphics, int lo, int hi) {
        int i;
        int index;

        // Draws in the order written by recalcPriorities and skips nodes whose priority falls
        // outside lo..hi inclusive.
        for (i = 0; i < nodeCount; i++) {
            index = priorities[i];
            int pri = priorities[45 + index];

            if (pri >= lo && pri <= hi) {
                int i2 = getNodeId(index);
                if (i2 != -1) {
                    Sprite sprite = Sprite.getSlot(i2);

                    sprite.draw(graphics);
                }
            }
        }
        return;
    }

    private static int getFlags(int node) {
        return slotArray()[(node << 4) + 2];
    }

    private static void setFlags(int node, int flags) {
        slotArray()[(node << 4) + 2] = (short)flags;
    }

    /**
     * Runs flushNode and then popChainHead once for each count in the flags word, twice for flags
     * 2, so each round flushes the current head before dropping it. A zero or negative count only
     * zeroes the flags.
     */
    public static void clearNode(int node) {
        int flags = getFlags(node);

        int i2 = flags;
        while (i2 > 0) {
            flushNode(node);
            popChainHead(node);
            i2--;
        }
        setFlags(node, 0);
        return;
    }

    /**
     * Follows key-to-value mappings from start until a value maps to nothing; with 3→7 and 7→9,
     * start 3 gives 9. The result overwrites the first chain entry, word 3.
     */
    public static void setChainEnd(int node, int start) {
        int val = start;
        int next;
        do {
            next = findValueForKey(node, val);
            if (next == val) {
                break;
            } else {
                val = next;
            }
        } while (true);
        slotArray()[(node << 4) + 3] = (short)next;
    }

    /**
     * Visits the head entry and every key mapped back to it against alias-resolved 128. Unlike
     * searchChain, it does not stop when an edge is handled.
     */
    public static void flushNode(int node) {
        int key = getChainEnd(node);

        int target = resolveAlias(128);
        int i;

        for (;;) {
            tryEdges(node, key, target);
            i = findKeyForValue(node, key);
            if (i == key) {
                break;
            }
            key = i;
        }
        return;
    }

    /**
     * Runs the head entry back through its mappings against alias-resolved 127 and stops at the
     * first handled edge.
     */
    public static final void resetNode(int node) {
        int key = getChainEnd(node);

        int target = resolveAlias(127);
        searchChain(node, key, target);
        return;
    }

    private static int getChainEnd(int node) {
        return slotArray()[(node << 4) + 3];
    }

    public static void insertIntoChain(int node, int start) {
        int val = start;
        int next;
        do {
            next = findValueForKey(node, val);
            if (next == val) {
                break;
            } else {
                val = next;
            }
        } while (true);
        int slot = (node << 4) + 3;
        int end = 13 - 1;

        // Entries at words 3..14 move up one word to make room at word 3; when all 13 are used,
        // the entry at word 15 is dropped.
        for (end = slot + end; end > slot; end--) {
            nodeSlots[end] = nodeSlots[end - 1];
        }
        nodeSlots[slot] = (short)next;
        return;
    }

    public static int popChainHead(int node) {
        int slot = (node << 4) + 3;
        if (nodeSlots[slot] == -1) {
            return -1;
        }
        int saved = nodeSlots[slot];

        int i = slot;
        int end = slot + 13 - 1;

        // Later entries move down one word, stopping once a -1 has been copied; when all 13 were
        // used, the last word is cleared after the loop.
        while (i < end) {
            nodeSlots[i] = nodeSlots[i + 1];
            if (nodeSlots[i] == -1) {
                if (i != slot) {
                    return saved;
                }
                return -1;
            }
            i++;
        }

        nodeSlots[slot + 13 - 1] = (short)-1;
        return saved;
    }

    public static void addTriple(int first, int second, int third, int value) {
        short[] keys = NodeTable.pairKeys;
        int count = tripleCount;
        // The second value is stored plus one, so a triple added with second 4 is matched by
        // lookupTriple only when it is given 5.
        second++;

        for (int i = 0; i < count; i++) {
            if (keys[i] == first && keys[i + 16] == second && keys[i + 32] == third) {
                keys[i + 48] = (short)value;
                return;
            }
        }

        // A new triple goes at index tripleCount in each of the four columns.
        keys[count] = (short)first;
        keys[count + 16] = (short)second;
        keys[count + 32] = (short)third;
        keys[count + 48] = (short)value;
        NodeTable.tripleCount++;
        return;
    }

    public static boolean containsKey(int key) {
        short[] keys = NodeTable.pairKeys;
        int count = tripleCount;

        // Checks only the first column.
        for (int i = 0; i < count; i++) {
            if (keys[i] == key) {
                return true;
            }
        }
        return false;
    }

    public static int lookupTriple(int first, int second, int third) {
        short[] keys = NodeTable.pairKeys;
        int count = tripleCount;

        for (int i = 0; i < count; i++) {
            if (keys[i] == first && keys[i + 16] == second && keys[i + 32] == third) {
                return keys[i + 48];
            }
        }
        // Without a match, the third value comes back unchanged.
        return third;
    }

    public static void addAlias(int node, int alias) {
        if (node == alias) {
            return;
        }

        int count = pairCount;
        short[] pairs = aliasPairs;
        int found;
        // If node already has an alias, an equal alias is left alone and a different one replaces
        // it in place; otherwise a new pair is appended at pairCount.
        if ((found = resolveAlias(node)) != node) {
            if (alias == found) {
                return;
            }
            for (int i = 0; i < count; i++) {
                if (pairs[i] == node) {
                    pairs[i + 8] = (short)alias;
                    return;
                }
            }
        }

        pairs[count] = (short)node;
        pairs[count + 8] = (short)alias;
        NodeTable.pairCount++;
        return;
    }

    public static void removeAlias(int node) {
        int count = pairCount;
        short[] pairs = aliasPairs;
        int found;
        // A value that resolves to itself has no pair, so there is nothing to remove.
        if ((found = resolveAlias(node)) == node) {
            return;
        }

        int foundIdx = -1;
        for (int i = 0; i < count; i++) {
            if (pairs[i] == node) {
                foundIdx = i;
                break;
            }
        }

        int i = foundIdx;
        // Later pairs shift down one place in both halves, so the pairs stay packed at
        // 0..pairCount - 1.
        for (; i < count - 1; i++) {
            pairs[i] = pairs[i + 1];
            pairs[i + 8] = pairs[i + 1 + 8];
        }
        NodeTable.pairCount--;
        return;
    }

    /**
     * A single lookup, not repeated: if 3 aliases to 5 and 5 to 7, resolving 3 gives 5.
     */
    private static int resolveAlias(int value) {
        int count = pairCount;
        short[] pairs = aliasPairs;

        for (int i = 0; i < count; i++) {
            if (pairs[i] == value) {
                return pairs[i + 8];
            }
        }
        return value;
    }

    // -1 means unused, >= 0 a single owner id, <= -3 shared by several nodes
    private static void markRefs(int start, int id) {
        int node = start;
        do {
            int ref = entryIndex[node];
            if (ref == -1) {
                entryIndex[node] = (short)id;
            } else if (ref >= 0) {
                entryIndex[node] = (short)-3;
            } else {
                entryIndex[node]--;
            }
            // The kind and each of its ancestors are marked, up to a parent of -1.
            node = AgData.getParent(node);
        } while (node != -1);
        return;
    }

    private static void clearRefs(int start) {
        int node = start;
        do {
            int ref = entryIndex[node];
            // A single owner is reset to -1. With exactly two owners (-3), a rescan finds the
            // remaining one and stores it as the single owner. Lower counts are left as they are.
            if (ref >= 0) {
                entryIndex[node] = (short)-1;
            } else if (ref == -3) {
                int slot = findSlotFor(node);
                entryIndex[node] = (short)getNodeId(slot);
            }
            node = AgData.getParent(node);
        } while (node != -1);
        return;
    }
}
