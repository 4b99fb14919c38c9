/**
 * Finds the closest sprite along a NodeTable path and turns its relative x position into a mode
 * stored in slotValues. findNearestTarget walks the nodes for a key and keeps the nearest sprite,
 * by squared distance, that is in vertical reach and has no key 23 entry. updateTarget searches
 * with the class at dataOffset+1 and relinks the sprite's node when the mode changes. The
 * per-sprite record holds class, near range, far range, mode and cached target at offsets +1 to
 * +5.
 */
public final class TargetSeeker {

    public static final int capacity = Sprite.halfCellSize;

    /**
     * Returns the id of the nearest match, or -1 if none qualifies. The sprite itself and
     * excludedId are skipped, and the strict less-than keeps the first of equal distances.
     */
    public static int findNearestTarget(Sprite sprite, int refKey, int excludedId) {

        int node,
            minDist = Integer.MAX_VALUE,
            nearestId = -1,
            otherId,
            reach = 0,
            config,
            firstNodeI = NodeTable.findSlotFor(refKey),
            endNodeI = NodeTable.noSlot(),
            posX,
            posY,
            otherReach,
            dist,
            otherY;
        Sprite other;

        posX = sprite.posX;
        posY = sprite.posY;

        // Without a key 18 entry the sprite's own reach stays 0, so below itself it matches only
        // targets at exactly its y.
        if ((config = sprite.lookupValue(18)) != -1) {
            reach = WordFixer.getSecondWord(config);
        }

        for (node = firstNodeI; node != endNodeI; node = NodeTable.nextNodeInPath(refKey, node)) {
            otherId = NodeTable.getNodeId(node);
            other = Sprite.getSlot(otherId);

            if (other != sprite
                    && (dist = FixedMath.distanceSquared(posX, posY, other.posX, other.posY)) < minDist
                    && otherId != excludedId) {
                otherY = other.posY;
                // Example: posY=5000 and otherY=5600 with the default 1024 qualify, since 5000 >=
                // 4576. At otherY=6100 the test fails, since 5076 > 5000.
                otherReach = 1024;

                if ((config = other.lookupValue(18)) != -1) {
                    otherReach = WordFixer.getSecondWord(config);
                }

                // only targets whose vertical span overlaps this sprite's one count
                if (((otherY <= posY && otherY >= posY - reach) || (posY <= otherY && posY >= otherY - otherReach))
                        && other.lookupValue(23) == -1) {
                    minDist = dist;
                    nearestId = otherId;
                }
            }
        }

        return nearestId;
    }

    /**
     * After this, any target found by the next updateTarget counts as new and relinks from mode 0.
     */
    public static final void clearTarget(int dataOffset) {
        setMode(dataOffset, 0);
        setCachedTarget(dataOffset, -1);
    }

    /**
     * The target id is cached at +5 (getTimer), and a change of target resets the mode to 0. The
     * mode depends on the signed x gap, which is mirrored when the sprite is flagged: 1 for
     * 0..range1, 3 beyond range2, 4 for -range1..-1, 5 beyond -range2. A mode is relinked only on
     * change; mode 0 with no match becomes 6.
     */
    public static final void updateTarget(Sprite sprite, int dataOffset, int deltaMs) {

        int targetId;
        int targetX;
        int currentX;
        int cachedTarget;
        int mode;
        int direction;

        // A zero-length tick leaves mode and cached target untouched.
        if (deltaMs == 0) {
            return;
        }

        targetId = findNearestTarget(sprite, getTargetClass(dataOffset), -1);
        currentX = sprite.posX;
        cachedTarget = getTimer(dataOffset);
        // Resetting to 0 on a new target makes the band checks below relink, even if the old
        // target ended in the same band.
        if (targetId != cachedTarget) {
            setMode(dataOffset, 0);
            setCachedTarget(dataOffset, targetId);
        }

        // If no target found, switch to loop mode
        if (targetId == -1) {
            // Mode 3 is shared with the far-ahead band, so losing a target while already in mode 3
            // relinks nothing.
            if (getMode(dataOffset) != 3) {
                setMode(dataOffset, 3);
                NodeTable.relinkNode(NodeTable.findNodeIndex(sprite.slotIndex), 256);
            }
            return;
        }

        short slot = sprite.slotIndex;
        Sprite target = Sprite.getSlot(targetId);
        targetX = target.posX;

        int range1 = getNearRange(dataOffset);
        int range2 = getFarRange(dataOffset);
        // Example: targetX=1500 and currentX=1000 give direction 500; a flagged sprite turns it
        // into -500.
        direction = targetX - currentX;
        if (sprite.flagged) {
            direction = -direction;
        }

        mode = getMode(dataOffset);

        // handled tells whether a new mode was already chosen
        int handled = 0;
        // Each band test skips its own current mode, so a relink happens only on entering a band.
        // With ranges 300 and 800, direction 500 matches no band and the mode is kept.
        if (mode != 1 &&
                direction <= range1 &&
                direction >= 0) {
            setMode(dataOffset, 1);
            handled = 1;
            NodeTable.relinkNode(NodeTable.findNodeIndex(slot), 168);
        }

        if (mode != 3 &&
                handled == 0 &&
                direction > range2) {
            setMode(dataOffset, 3);
            handled = 1;
            NodeTable.relinkNode(NodeTable.findNodeIndex(slot), 256);
        }
        if (mode != 4 &&
                handled == 0 &&
                direction < 0 &&
                direction >= -range1) {
            setMode(dataOffset, 4);
            handled = 1;
            NodeTable.relinkNode(NodeTable.findNodeIndex(slot), 169);
        }

        if (mode != 5 &&
                handled == 0 &&
                direction < -range2) {
            setMode(dataOffset, 5);
            handled = 1;
            NodeTable.relinkNode(NodeTable.findNodeIndex(slot), 257);
        }

        // Only a just-reset mode of 0 becomes 6 when no band matched. Mode 6 relinks nothing, and
        // a later band entry replaces it.
        if (handled == 0 && getMode(dataOffset) == 0) {
            setMode(dataOffset, 6);
        }

    }

    /**
     * Key passed to findNearestTarget as the path of candidates.
     */
    private static int getTargetClass(int dataOffset) {
        return Sprite.slotValues[dataOffset + 1];
    }

    private static int getNearRange(int dataOffset) {
        return Sprite.slotValues[dataOffset + 2];
    }

    private static int getFarRange(int dataOffset) {
        return Sprite.slotValues[dataOffset + 3];
    }

    public static final int getMode(int dataOffset) {
        return Sprite.slotValues[dataOffset + 4];
    }

    private static void setMode(int dataOffset, int val) {
        Sprite.slotValues[dataOffset + 4] = val;
    }

    public static final int getTimer(int dataOffset) {
        return Sprite.slotValues[dataOffset + 5];
    }

    private static void setCachedTarget(int dataOffset, int val) {
        Sprite.slotValues[dataOffset + 5] = val;
    }
}
