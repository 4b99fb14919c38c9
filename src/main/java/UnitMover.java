/**
 * Picks a behaviour mode for a unit whose record sits in Sprite.slotValues at baseIdx, with link,
 * phase, cost, mode and target at offsets 1 to 5. moveUnit tries its options in order and stops at
 * the first that matches. Mode 1 or 2 means a sprite on the link path above the unit; mode 3 is a
 * seeker of ancestor kind 40 that the unit faces away from; mode 4 is a ceiling hit in phase 1;
 * mode 5 is the fallback. Each mode change writes the record and relinks nodes in NodeTable.
 */
public final class UnitMover
{
    public static final int capacity = Sprite.doubleCellSize;

    public static final void clearSlot(int baseIdx)
    {
        // A target of -1 means none; the mode 5 fallback checks for it before relinking.
        setMode(baseIdx, 0);
        setTarget(baseIdx, -1);
    }

    public static final void moveUnit(Sprite self, int baseIdx)
    {
        int link = readLink(baseIdx);
        int startIdx = NodeTable.findSlotFor(link);
        int endIdx = NodeTable.noSlot();
        int selfX = self.posX;
        int selfY = self.posY;
        // Stays 0 when the sprite has no value under key 18; otherwise half of the second word
        // raises the height limit below.
        int selfH = 0;
        int ray = self.lookupValue(18);
        if (ray != -1)
        { selfH = WordFixer.getSecondWord(ray); }
        int currentMode = getMode(baseIdx);
        for (int idx = startIdx; idx != endIdx; idx = NodeTable.nextNodeInPath(link, idx))
        {
            int id;
            if ((id = NodeTable.getNodeId(idx)) == self.slotIndex)
            { continue; }
            // in modes 1 and 2 only the current target is checked again
            boolean reevaluate = false;
            // In modes 1 and 2 the path candidate is replaced by the stored target. A passing test
            // returns without rewriting anything, and a failing one breaks out so the later checks
            // run.
            switch (currentMode)
            {
                case 2:
                    // falls through
                case 1:
                    id = getTarget(baseIdx);
                    reevaluate = true;
                    break;
            }
            Sprite other = Sprite.getSlot(id);
            int otherX = other.posX;
            int otherY = other.posY;
            boolean facingPos = self.flagged; // is positive direction
            int dx = otherX - selfX;
            // The candidate must be at or above selfY - selfH/2. When flagged, dx may be at most
            // 1024; otherwise dx must be at least -1024. For example, with flagged set, dx = -5000
            // passes and dx = 2000 fails.
            if (otherY <= selfY - (selfH >> 1) && (dx >= -1024 || facingPos) && (dx <= 1024 || !facingPos))
            {
                if (FixedMath.abs(dx) < 1024)
                {
                    // Mode 1 needs no vertical collision between the unit and 1024 above the other
                    // sprite.
                    if (!MapManager.collideVertical(selfX, selfY, 1024, 1024, otherY - 1024))
                    {
                        if (!reevaluate)
                        {
                            setMode(baseIdx, 1);
                            setTarget(baseIdx, id);
                            NodeTable.relinkNode(NodeTable.findNodeIndex(self.slotIndex), 153);
                            NodeTable.relinkNode(NodeTable.findNodeIndex(id), 153);
                        }
                        return;
                    }
                    if (reevaluate)
                    { break; }
                }
                // If both offsets are strictly below the record's cost, the result is mode 2.
                int cost = readCost(baseIdx);
                int newX = otherX - selfX;
                int newY = otherY - selfY;
                if (FixedMath.abs(newX) < cost && FixedMath.abs(newY) < cost)
                {
                    if (!reevaluate)
                    {
                        setMode(baseIdx, 2);
                        setTarget(baseIdx, id);
                        NodeTable.relinkNode(NodeTable.findNodeIndex(self.slotIndex), 153);
                        NodeTable.relinkNode(NodeTable.findNodeIndex(id), 153);
                    }
                    return;
                }
                if (reevaluate)
                { break; }
            }
            else if (reevaluate)
            { break; }
        }
        int seekerRef = self.lookupValue(12);
        // The seeker check runs only in phase 0 and only when the sprite has a value under key 12.
        // A seeker with kind -1 ends the call with no change.
        if (readPhase(baseIdx) == 0 && seekerRef != -1)
        {
            int timerVal = TargetSeeker.getTimer(seekerRef);
            if (timerVal != -1)
            {
                Sprite seeker = Sprite.getSlot(timerVal);
                short kind = seeker.kind;
                if (kind == -1)
                { return; }
                if (AgData.isAncestor(kind, 40))
                {
                    boolean side = self.flagged;
                    int ownX = self.posX;
                    int seekerX = seeker.posX;
                    // True when flagged with the unit right of the seeker, or unflagged with it
                    // left.
                    if (side && ownX > seekerX || !side && ownX < seekerX)
                    {
                        if (currentMode != 3)
                        {
                            setMode(baseIdx, 3);
                            setTarget(baseIdx, timerVal);
                            NodeTable.relinkNode(NodeTable.findNodeIndex(self.slotIndex), 154);
                        }
                        return;
                    }
                }
            }
        }
        if (readPhase(baseIdx) == 1)
        {
            int yProbe = selfY - 4096;
            // The probe runs only when y 4096 above is positive and clear. The loop then probes
            // 4096, 8192, 12288 and finally 13312 above, clamped at 0, and the first hit stores
            // its y as the target with mode 4.
            if (yProbe > 0 && !MapManager.collideVertical(selfX, yProbe, 512, 512, selfY - 1024))
            {
                int stepVal = 4096;
                boolean done = false;
                while (!done)
                {
                    if (stepVal == 13312)
                    { done = true; }
                    yProbe = selfY - stepVal;
                    if (yProbe < 0)
                    { yProbe = 0; }
                    if (MapManager.collideVertical(selfX, yProbe, 512, 512, selfY - 1024))
                    {
                        if (currentMode != 4)
                        {
                            setTarget(baseIdx, MapManager.getHitY());
                            setMode(baseIdx, 4);
                            NodeTable.relinkNode(NodeTable.findNodeIndex(self.slotIndex), 153);
                        }
                        return;
                    }
                    if ((stepVal += 4096) >= 13312)
                    { stepVal = 13312; }
                }
            }
        }
        if (currentMode != 5)
        {
            setMode(baseIdx, 5);
            NodeTable.relinkNode(NodeTable.findNodeIndex(self.slotIndex), 154);
            int idx;
            // In mode 4 the target holds a y value rather than a slot, so it is not relinked.
            if (currentMode != 4 && (idx = getTarget(baseIdx)) != -1)
            {
                NodeTable.relinkByIndex(idx, 154);
            }
            setTarget(baseIdx, -1);
        }
    }

    private static int readLink(int baseIdx)
    {
        return Sprite.slotValues[baseIdx + 1];
    }

    private static int readPhase(int baseIdx)
    {
        return Sprite.slotValues[baseIdx + 2];
    }

    private static int readCost(int baseIdx)
    {
        return Sprite.slotValues[baseIdx + 3];
    }

    public static final int getMode(int baseIdx)
    {
        return Sprite.slotValues[baseIdx + 4];
    }

    private static void setMode(int baseIdx, int v)
    {
        Sprite.slotValues[baseIdx + 4] = v;
    }

    public static final int getTarget(int baseIdx)
    {
        return Sprite.slotValues[baseIdx + 5];
    }

    private static void setTarget(int baseIdx, int v)
    {
        Sprite.slotValues[baseIdx + 5] = v;
    }
}
