/*
 * Holds the per-operation tables for a slot-based effect system and sends each applyEffect call to
 * that operation's handler. initTables must run first. It builds rangeStarts as running totals of
 * per-operation slot counts, fills unitSizes with two sizes per operation, and copies each tick
 * operation's capacity from its handler class. applyEffect branches on its category argument: 0
 * runs a throttled tick for operations 0 to 60, 3 draws operations 61 to 71 onto a Graphics, 1
 * loads a unit's slots from a short array and runs an init hook, 2 runs a release hook and marks
 * the unit's slots unused, and any other value runs a one-shot command numbered 72 to 125. The
 * throttle state in slotStates and accumulated lasts across calls until resetSlotStates starts a
 * new cycle, and every unit's data lives in Sprite's slot array, where -32767 marks an unused
 * slot.
 */
import javax.microedition.lcdui.Graphics;

public final class EffectTable {
    /**
     * Start index for each of the 72 operation types, plus a last entry (72) holding the end of
     * the final range. Operation n owns the indices from rangeStarts[n] up to, but not including,
     * rangeStarts[n + 1], so no two ranges overlap.
     */
    public static short[] rangeStarts;
    /**
     * Two sizes per operation. Entries 0 to 71 give the total slots in one unit (read by
     * getTotalSlots). Entries 72 to 143 give how many leading slots a load sets, counting offset
     * 0, which the load does not copy (read by getUnitSize).
     */
    public static byte[] unitSizes;
    /**
     * Per-cycle cap for tick operations 0 to 60, taken from each handler class's capacity field.
     * Operations 14, 18 and 20 hold Short.MIN_VALUE instead, so any positive amount compares as
     * not below the cap.
     */
    public static short[] capacities;
    /**
     * End of the last operation's range, equal to rangeStarts[72] once initTables has run.
     */
    public static int totalSize;
    /**
     * Throttle state of each tick operation in the current cycle: 0 undecided, 1 held back, 2
     * capped, 3 applying the whole accumulated total. resetSlotStates clears it to 0.
     */
    public static byte[] slotStates;
    /**
     * Amount carried per tick operation. The first positive tick of each cycle adds to it, a
     * capped cycle subtracts the capacity, and it is zeroed only after a cycle that ended in state
     * 3. The += on this short array narrows each sum to 16 bits.
     */
    public static short[] accumulated;

    /**
     * Allocates every table, then fills them in ascending operation order. Each step for operation
     * n reads rangeStarts[n], which the step before it wrote, so the steps must stay in this
     * order. rangeStarts[0] keeps Java's default 0, giving for example rangeStarts[1] = 60,
     * rangeStarts[2] = 135 and rangeStarts[3] = 141. Capacities are read from the other classes at
     * the moment this runs, so later changes to those fields are not picked up.
     */
    public static final void initTables() {
        capacities = new short[61];
        accumulated = new short[61];
        slotStates = new byte[61];
        rangeStarts = new short[73];
        unitSizes = new byte[144];
        // The sizes 6 and 4 also appear as plain literals further down (for example operation 33's
        // 6), so these two names do not cover every use of those sizes.
        final byte UNIT_SIZE_FOR_GROUP1 = 6;
        final byte UNIT_SIZE_IN_GROUP2 = 4;
        // Operation 0 owns 60 indices. Every later step adds its operation's count to the start
        // written by the step before.
        rangeStarts[0 + 1] = (short) (rangeStarts[0] + 60);
        // Operation 0 has 6 slots in total, and a load sets 6 leading slots: offset 0 is skipped
        // and five values are copied.
        unitSizes[0] = UNIT_SIZE_FOR_GROUP1;
        unitSizes[0 + 72] = UNIT_SIZE_FOR_GROUP1;
        // The (short) cast keeps only the low 16 bits of the handler's capacity value.
        capacities[0] = (short) CameraLead.capacity;
        rangeStarts[1 + 1] = (short) (rangeStarts[1] + 75);
        // Operation 1 has 5 slots in total but loads 4. A load therefore copies offsets 1 to 3,
        // and offset 4 is only turned from -32767 into 0.
        unitSizes[1] = 5;
        unitSizes[1 + 72] = UNIT_SIZE_IN_GROUP2;
        capacities[1] = (short) LinkedMover.capacity;
        rangeStarts[2 + 1] = (short) (rangeStarts[2] + 6);
        unitSizes[2] = 2;
        unitSizes[2 + 72] = 2;
        capacities[2] = (short) CameraClamp.capacity;
        rangeStarts[3 + 1] = (short) (rangeStarts[3] + 4);
        unitSizes[3] = 2;
        unitSizes[3 + 72] = 2;
        capacities[3] = (short) CounterUtil.capacity;
        rangeStarts[4 + 1] = (short) (rangeStarts[4] + 120);
        unitSizes[4] = UNIT_SIZE_IN_GROUP2;
        unitSizes[4 + 72] = UNIT_SIZE_IN_GROUP2;
        capacities[4] = (short) Mover.capacity;
        rangeStarts[5 + 1] = (short) (rangeStarts[5] + 6);
        unitSizes[5] = 3;
        unitSizes[5 + 72] = 2;
        capacities[5] = (short) UnitCollision.capacity;
        rangeStarts[6 + 1] = (short) (rangeStarts[6] + 60);
        unitSizes[6] = 3;
        unitSizes[6 + 72] = 3;
        capacities[6] = (short) StateReader.capacity;
        rangeStarts[7 + 1] = (short) (rangeStarts[7] + 100);
        unitSizes[7] = UNIT_SIZE_IN_GROUP2;
        unitSizes[7 + 72] = 3;
        capacities[7] = (short) Gravity.capacity;
        rangeStarts[8 + 1] = (short) (rangeStarts[8] + 60);
        unitSizes[8] = 3;
        unitSizes[8 + 72] = 2;
        capacities[8] = (short) HitBoxScanner.capacity;
        rangeStarts[9 + 1] = (short) (rangeStarts[9] + 120);
        unitSizes[9] = UNIT_SIZE_IN_GROUP2;
        unitSizes[9 + 72] = UNIT_SIZE_IN_GROUP2;
        capacities[9] = (short) ObjectCommand.capacity;
        rangeStarts[10 + 1] = (short) (rangeStarts[10] + 4);
        unitSizes[10] = 2;
        unitSizes[10 + 72] = 2;
        capacities[10] = (short) EffectRunner.capacity;
        rangeStarts[11 + 1] = (short) (rangeStarts[11] + 20);
        unitSizes[11] = 2;
        unitSizes[11 + 72] = 2;
        capacities[11] = (short) CounterDecrementer.capacity;
        rangeStarts[12 + 1] = (short) (rangeStarts[12] + 150);
        unitSizes[12] = UNIT_SIZE_FOR_GROUP1;
        unitSizes[12 + 72] = UNIT_SIZE_IN_GROUP2;
        capacities[12] = (short) TargetSeeker.capacity;
        rangeStarts[13 + 1] = (short) (rangeStarts[13] + 6);
        unitSizes[13] = 2;
        unitSizes[13 + 72] = 2;
        capacities[13] = (short) ActionCost.capacity;
        rangeStarts[14 + 1] = (short) (rangeStarts[14] + 72);
        unitSizes[14] = 3;
        unitSizes[14 + 72] = 3;
        // Operation 14 has no capacity source. With Short.MIN_VALUE, its first positive tick in a
        // cycle always takes the state 3 path in applyEffect; operations 18 and 20 below work the
        // same way.
        capacities[14] = Short.MIN_VALUE;
        rangeStarts[15 + 1] = (short) (rangeStarts[15] + 15);
        unitSizes[15] = 3;
        unitSizes[15 + 72] = 3;
        capacities[15] = (short) ResourceTransfer.capacity;
        rangeStarts[16 + 1] = (short) (rangeStarts[16] + 6);
        unitSizes[16] = 3;
        unitSizes[16 + 72] = 3;
        capacities[16] = (short) StunAction.capacity;
        rangeStarts[17 + 1] = (short) (rangeStarts[17] + 48);
        unitSizes[17] = 2;
        unitSizes[17 + 72] = 2;
        capacities[17] = (short) BarPainter.capacity;
        rangeStarts[18 + 1] = (short) (rangeStarts[18] + 180);
        unitSizes[18] = UNIT_SIZE_IN_GROUP2;
        unitSizes[18 + 72] = UNIT_SIZE_IN_GROUP2;
        capacities[18] = Short.MIN_VALUE;
        rangeStarts[19 + 1] = (short) (rangeStarts[19] + 12);
        unitSizes[19] = UNIT_SIZE_IN_GROUP2;
        unitSizes[19 + 72] = UNIT_SIZE_IN_GROUP2;
        capacities[19] = (short) ChargeAction.capacity;
        rangeStarts[20 + 1] = (short) (rangeStarts[20] + 75);
        unitSizes[20] = 3;
        // Operation 20 loads only offset 0, so no source values are copied. Both of its other
        // slots are only cleared from -32767 to 0 after the init step.
        unitSizes[20 + 72] = 1;
        capacities[20] = Short.MIN_VALUE;
        rangeStarts[21 + 1] = (short) (rangeStarts[21] + 10);
        unitSizes[21] = 2;
        unitSizes[21 + 72] = 2;
        capacities[21] = (short) FacingUpdater.capacity;
        rangeStarts[22 + 1] = (short) (rangeStarts[22] + 4);
        unitSizes[22] = 2;
        unitSizes[22 + 72] = 2;
        capacities[22] = (short) Teleporter.capacity;
        rangeStarts[23 + 1] = (short) (rangeStarts[23] + 5);
        unitSizes[23] = 1;
        unitSizes[23 + 72] = 1;
        // Operation 23 and operation 60 both take their capacity from the same field.
        capacities[23] = (short) ConstantsHolder.capacity;
        rangeStarts[24 + 1] = (short) (rangeStarts[24] + 4);
        unitSizes[24] = UNIT_SIZE_IN_GROUP2;
        unitSizes[24 + 72] = 2;
        capacities[24] = (short) TargetScanner.capacity;
        rangeStarts[25 + 1] = (short) (rangeStarts[25] + 7);
        unitSizes[25] = 7;
        unitSizes[25 + 72] = UNIT_SIZE_IN_GROUP2;
        capacities[25] = (short) UnitMover.capacity;
        rangeStarts[26 + 1] = (short) (rangeStarts[26] + 7);
        unitSizes[26] = 7;
        unitSizes[26 + 72] = 3;
        capacities[26] = (short) AnchorLink.capacity;
        rangeStarts[27 + 1] = (short) (rangeStarts[27] + 7);
        unitSizes[27] = 7;
        unitSizes[27 + 72] = 3;
        capacities[27] = (short) PendulumSwing.capacity;
        rangeStarts[28 + 1] = (short) (rangeStarts[28] + 2);
        unitSizes[28] = 2;
        unitSizes[28 + 72] = 2;
        capacities[28] = (short) HeadingCalculator.capacity;
        rangeStarts[29 + 1] = (short) (rangeStarts[29] + 8);
        unitSizes[29] = UNIT_SIZE_IN_GROUP2;
        unitSizes[29 + 72] = UNIT_SIZE_IN_GROUP2;
        capacities[29] = (short) RangeAttack.capacity;
        rangeStarts[30 + 1] = (short) (rangeStarts[30] + 240);
        unitSizes[30] = UNIT_SIZE_IN_GROUP2;
        unitSizes[30 + 72] = 3;
        capacities[30] = (short) OnScreenWatcher.capacity;
        rangeStarts[31 + 1] = (short) (rangeStarts[31] + 100);
        unitSizes[31] = UNIT_SIZE_IN_GROUP2;
        unitSizes[31 + 72] = 3;
        capacities[31] = (short) ClearanceCheck.capacity;
        rangeStarts[32 + 1] = (short) (rangeStarts[32] + 10);
        unitSizes[32] = 2;
        unitSizes[32 + 72] = 2;
        capacities[32] = (short) EngagementSetup.capacity;
        rangeStarts[33 + 1] = (short) (rangeStarts[33] + 30);
        unitSizes[33] = 6;
        unitSizes[33 + 72] = 6;
        capacities[33] = (short) SpriteSlot.capacity;
        rangeStarts[34 + 1] = (short) (rangeStarts[34] + 20);
        unitSizes[34] = UNIT_SIZE_IN_GROUP2;
        unitSizes[34 + 72] = 3;
        capacities[34] = (short) TimerSlots.capacity;
        rangeStarts[35 + 1] = (short) (rangeStarts[35] + 40);
        unitSizes[35] = UNIT_SIZE_IN_GROUP2;
        unitSizes[35 + 72] = 3;
        capacities[35] = (short) LedgeSensor.capacity;
        rangeStarts[36 + 1] = (short) (rangeStarts[36] + 6);
        unitSizes[36] = 3;
        unitSizes[36 + 72] = 1;
        capacities[36] = (short) KnockbackHandler.capacity;
        rangeStarts[37 + 1] = (short) (rangeStarts[37] + 4);
        unitSizes[37] = UNIT_SIZE_IN_GROUP2;
        unitSizes[37 + 72] = 3;
        capacities[37] = (short) RouteEvaluator.capacity;
        rangeStarts[38 + 1] = (short) (rangeStarts[38] + 3);
        unitSizes[38] = 3;
        unitSizes[38 + 72] = 3;
        capacities[38] = (short) HomingAimer.capacity;
        rangeStarts[39 + 1] = (short) (rangeStarts[39] + 36);
        unitSizes[39] = 3;
        unitSizes[39 + 72] = 3;
        capacities[39] = (short) HealthBarRender.capacity;
        rangeStarts[40 + 1] = (short) (rangeStarts[40] + 1);
        unitSizes[40] = 1;
        unitSizes[40 + 72] = 1;
        capacities[40] = (short) EntityCleaner.capacity;
        rangeStarts[41 + 1] = (short) (rangeStarts[41] + 4);
        unitSizes[41] = UNIT_SIZE_IN_GROUP2;
        unitSizes[41 + 72] = 3;
        capacities[41] = (short) EntityLinkOps.capacity;
        rangeStarts[42 + 1] = (short) (rangeStarts[42] + 6);
        unitSizes[42] = 6;
        unitSizes[42 + 72] = 6;
        capacities[42] = (short) IndexConstants.capacity;
        rangeStarts[43 + 1] = (short) (rangeStarts[43] + 20);
        unitSizes[43] = UNIT_SIZE_IN_GROUP2;
        unitSizes[43 + 72] = 3;
        capacities[43] = (short) TrackPlayer.capacity;
        rangeStarts[44 + 1] = (short) (rangeStarts[44] + 8);
        unitSizes[44] = UNIT_SIZE_IN_GROUP2;
        unitSizes[44 + 72] = 3;
        capacities[44] = (short) Vibrator.capacity;
        rangeStarts[45 + 1] = (short) (rangeStarts[45] + 2);
        unitSizes[45] = 2;
        unitSizes[45 + 72] = 2;
        capacities[45] = (short) RelationUpdater.capacity;
        rangeStarts[46 + 1] = (short) (rangeStarts[46] + 9);
        unitSizes[46] = 3;
        unitSizes[46 + 72] = 1;
        capacities[46] = (short) PositionSlots.capacity;
        rangeStarts[47 + 1] = (short) (rangeStarts[47] + 4);
        unitSizes[47] = UNIT_SIZE_IN_GROUP2;
        unitSizes[47 + 72] = 1;
        capacities[47] = (short) LoadingProgress.capacity;
        rangeStarts[48 + 1] = (short) (rangeStarts[48] + 2);
        unitSizes[48] = 2;
        unitSizes[48 + 72] = 2;
        capacities[48] = (short) PopupLayout.capacity;
        rangeStarts[49 + 1] = (short) (rangeStarts[49] + 9);
        unitSizes[49] = 3;
        unitSizes[49 + 72] = 2;
        capacities[49] = (short) LevelPicker.capacity;
        rangeStarts[50 + 1] = (short) (rangeStarts[50] + 2);
        unitSizes[50] = 2;
        unitSizes[50 + 72] = 1;
        capacities[50] = (short) CeilingWatcher.capacity;
        rangeStarts[51 + 1] = (short) (rangeStarts[51] + 9);
        unitSizes[51] = 3;
        unitSizes[51 + 72] = 2;
        capacities[51] = (short) TextScroller.capacity;
        rangeStarts[52 + 1] = (short) (rangeStarts[52] + 5);
        unitSizes[52] = 1;
        unitSizes[52 + 72] = 1;
        capacities[52] = (short) SlotConstants.capacity;
        rangeStarts[53 + 1] = (short) (rangeStarts[53] + 1);
        unitSizes[53] = 1;
        unitSizes[53 + 72] = 1;
        capacities[53] = (short) SoundCheck.capacity;
        rangeStarts[54 + 1] = (short) (rangeStarts[54] + 10);
        unitSizes[54] = 1;
        unitSizes[54 + 72] = 1;
        capacities[54] = (short) StateChecker.capacity;
        rangeStarts[55 + 1] = (short) (rangeStarts[55] + 30);
        unitSizes[55] = 3;
        unitSizes[55 + 72] = 2;
        capacities[55] = (short) ValueSlot.capacity;
        rangeStarts[56 + 1] = (short) (rangeStarts[56] + 30);
        unitSizes[56] = 3;
        unitSizes[56 + 72] = 2;
        capacities[56] = (short) SpriteIds.capacity;
        rangeStarts[57 + 1] = (short) (rangeStarts[57] + 3);
        unitSizes[57] = 3;
        unitSizes[57 + 72] = 2;
        capacities[57] = (short) PushBack.capacity;
        rangeStarts[58 + 1] = (short) (rangeStarts[58] + 2);
        unitSizes[58] = 2;
        unitSizes[58 + 72] = 2;
        capacities[58] = (short) SlotAccessor.capacity;
        rangeStarts[59 + 1] = (short) (rangeStarts[59] + 10);
        unitSizes[59] = 2;
        unitSizes[59 + 72] = 2;
        capacities[59] = (short) MoveAlongPathOp.capacity;
        rangeStarts[60 + 1] = (short) (rangeStarts[60] + 10);
        unitSizes[60] = 1;
        unitSizes[60 + 72] = 1;
        capacities[60] = (short) ConstantsHolder.capacity;
        // capacities has only 61 entries, so operations 61 to 71 get no capacity. The drawing,
        // load and release branches of applyEffect handle them, and none of those branches reads
        // capacities.
        rangeStarts[61 + 1] = (short) (rangeStarts[61] + 7);
        unitSizes[61] = 7;
        unitSizes[61 + 72] = 1;
        rangeStarts[62 + 1] = (short) (rangeStarts[62] + 120);
        // Operation 62 has the largest units alongside operation 66: 10 slots in total, with a
        // load setting the first 5.
        unitSizes[62] = 10;
        unitSizes[62 + 72] = 5;
        rangeStarts[63 + 1] = (short) (rangeStarts[63] + 6);
        unitSizes[63] = 3;
        unitSizes[63 + 72] = 2;
        rangeStarts[64 + 1] = (short) (rangeStarts[64] + 3);
        unitSizes[64] = 3;
        unitSizes[64 + 72] = 2;
        rangeStarts[65 + 1] = (short) (rangeStarts[65] + 9);
        unitSizes[65] = 3;
        unitSizes[65 + 72] = 2;
        rangeStarts[66 + 1] = (short) (rangeStarts[66] + 150);
        unitSizes[66] = 10;
        unitSizes[66 + 72] = 1;
        rangeStarts[67 + 1] = (short) (rangeStarts[67] + 100);
        unitSizes[67] = UNIT_SIZE_IN_GROUP2;
        unitSizes[67 + 72] = 3;
        rangeStarts[68 + 1] = (short) (rangeStarts[68] + 8);
        unitSizes[68] = 8;
        unitSizes[68 + 72] = 7;
        rangeStarts[69 + 1] = (short) (rangeStarts[69] + 3);
        unitSizes[69] = 3;
        unitSizes[69 + 72] = 3;
        rangeStarts[70 + 1] = (short) (rangeStarts[70] + 50);
        unitSizes[70] = 5;
        unitSizes[70 + 72] = 5;
        rangeStarts[71 + 1] = (short) (rangeStarts[71] + 10);
        unitSizes[71] = 5;
        unitSizes[71 + 72] = 1;
        // totalSize is the end of operation 71's range, which is the sum of all 72 range lengths.
        totalSize = rangeStarts[72];
    }

    /**
     * Reads the first half of unitSizes: the full number of slots in one unit of the operation,
     * offset 0 included. applyEffect uses it as the bound when clearing trailing slots after a
     * load and when marking slots unused on release.
     */
    private static final int getTotalSlots(int slot) {
        return unitSizes[slot + 0];
    }

    /**
     * Reads the second half of unitSizes; 61 + 11 is the 72 offset of that half. The result is the
     * count of leading slots a load sets: offset 0 is left as it is, and offsets 1 to size minus 1
     * are copied from the source array.
     */
    private static int getUnitSize(int unitId) {
        return unitSizes[unitId + 61 + 11];
    }

    /**
     * Splits numbers at the table bounds: below 61 (the operations that have capacities), 61 to 71
     * (the rest of the 72 operation types), 72 to 126, and 127 or more. For example, 65 gives 1,
     * 100 gives 2 and 130 gives 3.
     */
    public static final int getCategory(int slot) {
        if (slot < 61) {
            return 0;
        } else if (slot < 72) {
            return 1;
        } else if (slot < 127) {
            return 2;
        } else {
            return 3;
        }
    }

    /**
     * Linear scan of the index range that rangeStarts assigns to the operation. It returns the
     * first index whose slot holds the unused marker, or -1 when every index is in use or the
     * range is empty. For operation 2, with the starts from initTables, it checks indices 135 to
     * 140. The slot is not claimed here: until the caller writes to it, the same index is returned
     * again.
     */
    public static final int findFreeSlot(int operationType) {
        short startIndex = rangeStarts[operationType];
        short endIndex = rangeStarts[operationType + 1];
        // The end bound is the next operation's start, so the scan never enters another
        // operation's range. operationType must be at most 71 for rangeStarts[operationType + 1]
        // to exist.
        for (int index = startIndex; index < endIndex; index++) {
            // -32767 marks an unused slot
            if (Sprite.slotValues[index] == -32767) {
                return index;
            }
        }
        // -1 means the operation's range has no unused slot left.
        return -1;
    }

    /**
     * Starts a new throttle cycle for all 61 tick operations. An amount held back in state 1, or
     * the remainder left after a capped state 2, stays in accumulated and is added to on the next
     * cycle's first tick.
     */
    public static final void resetSlotStates() {
        for (int i = 0; i < 61; ++i) {
            // Only a cycle that applied the whole total (state 3) zeroes the total. Otherwise the
            // same amount would be applied again in the next cycle.
            if (slotStates[i] == (byte) 3) {
                accumulated[i] = 0;
            }
            // State 0 lets the next positive tick for the operation decide its state again.
            slotStates[i] = 0;
        }
    }

    /**
     * Single entry point for per-unit effects. actor is the sprite being processed, operationId
     * picks the handler, and slotOffset is the index of the unit's first slot in Sprite's slot
     * array. slotsConsumed is an amount read only by the tick branch. arraySlot and sourceArray
     * carry source data: a Graphics for drawing, and a short array (read from arraySlot on) for
     * loads and commands.
     */
    public static final void applyEffect(int category, Sprite actor, int operationId, int slotOffset, int slotsConsumed, int arraySlot, Object sourceArray) {
        // Stays true unless the throttle holds the amount back. When slotsConsumed is 0 or below,
        // no throttle check runs and the handler gets the raw amount.
        boolean applyEffect = true;
        // Tick branch. operationId indexes capacities, slotStates and accumulated, which have 61
        // entries, so it must be 0 to 60 here or the array access throws.
        if (category == 0) {
            // A nonzero first slot skips the unit's tick before any throttle state changes, so
            // skipped units neither add to nor read accumulated.
            if (Sprite.slotValues[slotOffset] != 0) {
                return;
            }
            short finalCapacity = capacities[operationId];
            // State 0 accumulates the amount; 1 waits below capacity, 2 applies capacity, others apply the accumulated amount
            if (slotsConsumed > 0) {
                switch (slotStates[operationId]) {
                    case 0: {
                        // Only the first positive tick of a cycle reaches this case, because every
                        // path below sets a nonzero state. The amount is therefore added at most
                        // once per cycle, and later ticks only read the state left here.
                        accumulated[operationId] += slotsConsumed;
                        // Example with capacity 50 and 30 already held. A tick of 40 makes the
                        // total 70, which is above 50, so 50 is applied, 20 stays held and the
                        // state becomes 2. A tick of 10 instead makes the total 40, so nothing is
                        // applied and the state becomes 1.
                        if (slotsConsumed < finalCapacity) {
                            if (accumulated[operationId] > finalCapacity) {
                                slotsConsumed = finalCapacity;
                                accumulated[operationId] -= slotsConsumed;
                                slotStates[operationId] = (byte) 2;
                                applyEffect = true;
                            } else {
                                // State 1 holds back this tick and every later tick of the
                                // operation until resetSlotStates runs.
                                applyEffect = false;
                                slotStates[operationId] = (byte) 1;
                            }
                        } else {
                            // An amount at or above the capacity applies the whole total,
                            // including what earlier cycles held back. Example: capacity 50 with
                            // 20 held, a tick of 60 applies 80. State 3 makes resetSlotStates zero
                            // the total afterwards.
                            slotStates[operationId] = (byte) 3;
                            slotsConsumed = accumulated[operationId];
                            applyEffect = true;
                        }
                        break;
                    }
                    case 1: {
                        applyEffect = false;
                        break;
                    }
                    case 2: {
                        // Later ticks in a capped cycle each apply the full capacity without
                        // subtracting it again from accumulated.
                        slotsConsumed = finalCapacity;
                        break;
                    }
                    default: {
                        // State 3: later ticks in the cycle apply the same accumulated total
                        // again, since it is only zeroed at reset.
                        slotsConsumed = accumulated[operationId];
                        break;
                    }
                }
            }
            // Handlers receive the throttled amount, not the caller's. The empty cases (3, 6, 14,
            // 18, 20, 23, 34, 42, 46, 52, 54 to 56, 58 and 60) do nothing on a tick, though their
            // throttle state above still advances.
            if (applyEffect) {
                // Several handlers take only the actor and offset, or only one of them, so for
                // those operations throttling decides just whether they run in this tick, not how
                // far.
                switch (operationId) {
                    case 0: {
                        CameraLead.leadCamera(actor, slotOffset, slotsConsumed);
                        break;
                    }
                    case 1: {
                        LinkedMover.moveLinked(actor, slotOffset, slotsConsumed);
                        break;
                    }
                    case 2: {
                        CameraClamp.clampPosition(actor, slotOffset);
                        break;
                    }
                    case 3: {
                        break;
                    }
                    case 4: {
                        Mover.move(actor, slotOffset, slotsConsumed);
                        break;
                    }
                    case 5: {
                        UnitCollision.resolveCollision(actor, slotOffset, slotsConsumed);
                        break;
                    }
                    case 6: {
                        break;
                    }
                    case 7: {
                        Gravity.applyGravity(actor, slotOffset, slotsConsumed);
                        break;
                    }
                    case 8: {
                        HitBoxScanner.scanHits(actor, slotOffset, slotsConsumed);
                        break;
                    }
                    case 9: {
                        // ObjectCommand is given the amount but not the slot offset.
                        ObjectCommand.advanceProgress(actor, slotsConsumed);
                        break;
                    }
                    case 10: {
                        EffectRunner.showHeadingFrame(actor);
                        break;
                    }
                    case 11: {
                        CounterDecrementer.countDown(actor, slotOffset, slotsConsumed);
                        break;
                    }
                    case 12: {
                        TargetSeeker.updateTarget(actor, slotOffset, slotsConsumed);
                        break;
                    }
                    case 13: {
                        ActionCost.countDown(actor, slotOffset, slotsConsumed);
                        break;
                    }
                    case 14: {
                        break;
                    }
                    case 15: {
                        ResourceTransfer.transferDefault(actor, slotOffset, slotsConsumed);
                        break;
                    }
                    case 16: {
                        StunAction.releaseStun(actor, slotOffset, slotsConsumed);
                        break;
                    }
                    case 17: {
                        BarPainter.updateHealthBar(actor, slotOffset);
                        break;
                    }
                    case 18: {
                        break;
                    }
                    case 19: {
                        ChargeAction.releaseCharge(actor, slotOffset, slotsConsumed);
                        break;
                    }
                    case 20: {
                        break;
                    }
                    case 21: {
                        FacingUpdater.updateFacing(actor, slotOffset);
                        break;
                    }
                    case 22: {
                        Teleporter.adjustPosition(actor, slotOffset);
                        break;
                    }
                    case 23: {
                        break;
                    }
                    case 24: {
                        TargetScanner.scanTargets(actor, slotOffset);
                        break;
                    }
                    case 25: {
                        UnitMover.moveUnit(actor, slotOffset);
                        break;
                    }
                    case 26: {
                        AnchorLink.followAnchor(actor, slotOffset);
                        break;
                    }
                    case 27: {
                        PendulumSwing.updateSwing(actor, slotOffset, slotsConsumed);
                        break;
                    }
                    case 28: {
                        HeadingCalculator.setHeading(actor);
                        break;
                    }
                    case 29: {
                        RangeAttack.releaseRange(actor, slotOffset, slotsConsumed);
                        break;
                    }
                    case 30: {
                        OnScreenWatcher.updateStatus(actor, slotOffset);
                        break;
                    }
                    case 31: {
                        ClearanceCheck.updateClearance(actor, slotOffset);
                        break;
                    }
                    case 32: {
                        EngagementSetup.sendFacingEvents(actor, slotOffset);
                        break;
                    }
                    case 33: {
                        SpriteSlot.setupSprite(actor, slotOffset);
                        break;
                    }
                    case 34: {
                        break;
                    }
                    case 35: {
                        LedgeSensor.senseLedges(actor, slotOffset);
                        break;
                    }
                    case 36: {
                        KnockbackHandler.handleKnockback(actor, slotOffset);
                        break;
                    }
                    case 37: {
                        RouteEvaluator.evaluateRoute(actor, slotOffset);
                        break;
                    }
                    case 38: {
                        HomingAimer.clearAction(actor);
                        break;
                    }
                    case 39: {
                        HealthBarRender.drawHealthBar(actor, slotOffset);
                        break;
                    }
                    case 40: {
                        EntityCleaner.linkToListHead(actor);
                        break;
                    }
                    case 41: {
                        // This handler receives only the slot offset, not the actor.
                        EntityLinkOps.linkIfDetached(slotOffset);
                        break;
                    }
                    case 42: {
                        break;
                    }
                    case 43: {
                        TrackPlayer.updateTrack(actor, slotOffset);
                        break;
                    }
                    case 44: {
                        Vibrator.finishVibration(actor, slotOffset);
                        break;
                    }
                    case 45: {
                        RelationUpdater.propagateLinks(actor, slotOffset);
                        break;
                    }
                    case 46: {
                        break;
                    }
                    case 47: {
                        LoadingProgress.update(actor, slotOffset);
                        break;
                    }
                    case 48: {
                        PopupLayout.layoutPopup(actor);
                        break;
                    }
                    case 49: {
                        LevelPicker.postSettingEvents(actor);
                        break;
                    }
                    case 50: {
                        CeilingWatcher.watchCeiling(actor, slotOffset);
                        break;
                    }
                    case 51: {
                        TextScroller.scrollText(actor, slotOffset);
                        break;
                    }
                    case 52: {
                        break;
                    }
                    case 53: {
                        SoundCheck.sendIfSoundOn(actor);
                        break;
                    }
                    case 54: {
                        break;
                    }
                    case 55: {
                        break;
                    }
                    case 56: {
                        break;
                    }
                    case 57: {
                        PushBack.pushBack(actor, slotOffset, slotsConsumed);
                        break;
                    }
                    case 58: {
                        break;
                    }
                    case 59: {
                        MoveAlongPathOp.regenerate(actor, slotOffset, slotsConsumed);
                        break;
                    }
                    case 60: {
                        break;
                    }
                }
            }
        } else if (category == 3) {
            // Drawing skips units whose first slot is nonzero, the same test the tick branch uses.
            if (Sprite.slotValues[0 + slotOffset] != 0) {
                return;
            }
            // sourceArray must be a Graphics for every case that draws, or the cast throws
            // ClassCastException. Operations 68 to 70 draw nothing.
            switch (operationId) {
                case 61: {
                    LinePainter.draw(slotOffset, (Graphics) sourceArray);
                    break;
                }
                case 62: {
                    EntityAttributes.drawEntity(actor, slotOffset, (Graphics) sourceArray);
                    break;
                }
                case 63: {
                    RangeSprite.paintSprite(slotOffset, (Graphics) sourceArray);
                    break;
                }
                case 64: {
                    SlotRenderer.paintSlot(slotOffset, (Graphics) sourceArray);
                    break;
                }
                case 65: {
                    SpriteState.drawSprite(slotOffset, (Graphics) sourceArray);
                    break;
                }
                case 66: {
                    ProgressBar.drawBar(actor, slotOffset, (Graphics) sourceArray);
                    break;
                }
                case 67: {
                    SpriteOp.paintSpriteAt(actor, slotOffset, (Graphics) sourceArray);
                    break;
                }
                case 68: {
                    break;
                }
                case 69: {
                    break;
                }
                case 70: {
                    break;
                }
                case 71: {
                    IconDrawer.drawIcon(actor, slotOffset, (Graphics) sourceArray);
                    break;
                }
            }
        } else if (category == 1) {
            // Load branch. getUnitSize reads unitSizes[operationId + 72], so operationId must be
            // below 72. The operands for the unit are read as a contiguous run of the short array
            // starting at arraySlot.
            int unitSize = getUnitSize(operationId);
            int[] slotValues = Sprite.getSlotValues();
            // The NodeTable check runs once per load, outside the copy loop.
            boolean hasTable = NodeTable.containsKey(operationId);
            // Offset 0, the slot the tick and draw branches test, is never written here. Example:
            // operation 7 has unit size 3, so offset 1 takes sourceArray[arraySlot] and offset 2
            // takes sourceArray[arraySlot + 1].
            for (int offset = 1; offset < unitSize; offset++) {
                int value = ((short[]) sourceArray)[arraySlot + offset - 1];
                if (hasTable) {
                    // When the operation has a NodeTable entry, each raw operand is translated by
                    // operation and offset before it is stored. The translated value is what the
                    // -32767 test below sees.
                    value = NodeTable.lookupTriple(operationId, offset, value);
                }
                // -32767 from the source keeps the slot's current value. The only exception is a
                // slot still marked unused, which becomes 0, so a load never leaves the marker in
                // a copied slot.
                if (value != -32767) {
                    slotValues[offset + slotOffset] = value;
                } else if (slotValues[offset + slotOffset] == -32767) {
                    slotValues[offset + slotOffset] = 0;
                }
            }
            // Init hooks run after the operands are stored, so they can read them. They run before
            // the trailing clear below, so slots past the loaded ones may still hold -32767 while
            // a hook runs. Operations with no case here (61, 62, 66, 69 to 71) or with an empty
            // case have no hook.
            switch (operationId) {
                case 0: {
                    break;
                }
                case 1: {
                    break;
                }
                case 2: {
                    break;
                }
                case 3: {
                    CounterUtil.shiftSlot(slotOffset);
                    break;
                }
                case 4: {
                    break;
                }
                case 5: {
                    break;
                }
                case 6: {
                    break;
                }
                case 7: {
                    Gravity.initGravity(actor, slotOffset);
                    break;
                }
                case 8: {
                    break;
                }
                case 9: {
                    ObjectCommand.applyState(actor, slotOffset);
                    break;
                }
                case 10: {
                    EffectRunner.startAnimation(actor, slotOffset);
                    break;
                }
                case 11: {
                    break;
                }
                case 12: {
                    TargetSeeker.clearTarget(slotOffset);
                    break;
                }
                case 13: {
                    break;
                }
                case 14: {
                    break;
                }
                case 15: {
                    ResourceTransfer.applyRegen(actor, slotOffset);
                    break;
                }
                case 16: {
                    StunAction.applyStun(actor, slotOffset);
                    break;
                }
                case 17: {
                    BarPainter.updateStatusIcon(actor);
                    break;
                }
                case 18: {
                    WordFixer.normalizeWords(slotOffset);
                    break;
                }
                case 19: {
                    ChargeAction.applyCharge(actor, slotOffset);
                    break;
                }
                case 20: {
                    break;
                }
                case 21: {
                    break;
                }
                case 22: {
                    break;
                }
                case 23: {
                    break;
                }
                case 24: {
                    TargetScanner.clearState(slotOffset);
                    break;
                }
                case 25: {
                    UnitMover.clearSlot(slotOffset);
                    break;
                }
                case 26: {
                    AnchorLink.linkAnchor(slotOffset);
                    break;
                }
                case 27: {
                    PendulumSwing.startSwing(slotOffset);
                    break;
                }
                case 28: {
                    break;
                }
                case 29: {
                    RangeAttack.applyRange(actor, slotOffset);
                    break;
                }
                case 30: {
                    OnScreenWatcher.markIdle(slotOffset);
                    break;
                }
                case 31: {
                    ClearanceCheck.reset(slotOffset);
                    break;
                }
                case 32: {
                    break;
                }
                case 33: {
                    SpriteSlot.render(actor, slotOffset);
                    break;
                }
                case 34: {
                    TimerSlots.turnPage(actor, slotOffset);
                    break;
                }
                case 35: {
                    LedgeSensor.resetLedgeState(slotOffset);
                    break;
                }
                case 36: {
                    break;
                }
                case 37: {
                    RouteEvaluator.resetMode(slotOffset);
                    break;
                }
                case 38: {
                    HomingAimer.fireAtTarget(actor, slotOffset);
                    break;
                }
                case 39: {
                    HealthBarRender.renderHealthBar(actor, slotOffset);
                    break;
                }
                case 40: {
                    break;
                }
                case 41: {
                    EntityLinkOps.unlinkEntry(slotOffset);
                    break;
                }
                case 42: {
                    break;
                }
                case 43: {
                    TrackPlayer.playTrack(slotOffset);
                    break;
                }
                case 44: {
                    Vibrator.startVibration(slotOffset);
                    break;
                }
                case 45: {
                    break;
                }
                case 46: {
                    PositionSlots.storeOrigin(slotOffset);
                    break;
                }
                case 47: {
                    LoadingProgress.reset(slotOffset);
                    break;
                }
                case 48: {
                    break;
                }
                case 49: {
                    LevelPicker.cycleLevelText(actor, slotOffset);
                    break;
                }
                case 50: {
                    CeilingWatcher.clearState(slotOffset);
                    break;
                }
                case 51: {
                    break;
                }
                case 52: {
                    break;
                }
                case 53: {
                    break;
                }
                case 54: {
                    StateChecker.applyFlag(actor);
                    break;
                }
                case 55: {
                    ValueSlot.clearSlot(slotOffset);
                    break;
                }
                case 56: {
                    break;
                }
                case 57: {
                    PushBack.clearHitSlot(slotOffset);
                    break;
                }
                case 58: {
                    break;
                }
                case 59: {
                    MoveAlongPathOp.removeWithoutHealth(actor);
                    break;
                }
                case 60: {
                    break;
                }
                case 63: {
                    RangeSprite.showSprite(slotOffset);
                    break;
                }
                case 64: {
                    SlotRenderer.initSlot(slotOffset);
                    break;
                }
                case 65: {
                    SpriteState.initSprite(slotOffset);
                    break;
                }
                case 67: {
                    SpriteOp.updateSpritePosition(actor, slotOffset);
                    break;
                }
                case 68: {
                    SpriteBinder.ensureSpriteSlot(slotOffset);
                    break;
                }
            }
            // Example: operation 7 has 4 slots and loads 3, so only offset 3 is checked. Operation
            // 20 loads 1 of 3, so offsets 1 and 2 are checked. Non-marker values already in those
            // slots are kept.
            int totalSlots = getTotalSlots(operationId);
            for (int offset = unitSize; offset < totalSlots; offset++) {
                if (Sprite.slotValues[offset + slotOffset] == -32767) {
                    Sprite.slotValues[offset + slotOffset] = 0;
                }
            }
        } else if (category == 2) {
            // Release branch. Only operations 26, 33, 43, 63, 64, 65, 67 and 68 have a release
            // hook. It runs before the slots are marked below, so it can still read the unit's
            // values.
            switch (operationId) {
                case 26: {
                    AnchorLink.releaseAnchor(slotOffset);
                    break;
                }
                case 33: {
                    SpriteSlot.releaseSprite(actor, slotOffset);
                    break;
                }
                case 43: {
                    TrackPlayer.stopTrack(slotOffset);
                    break;
                }
                case 63: {
                    RangeSprite.hideSprite(slotOffset);
                    break;
                }
                case 64: {
                    SlotRenderer.resetSlot(slotOffset);
                    break;
                }
                case 65: {
                    SpriteState.releaseSprite(slotOffset);
                    break;
                }
                case 67: {
                    SpriteOp.hideSprite(slotOffset);
                    break;
                }
                case 68: {
                    SpriteBinder.releaseSprite(slotOffset);
                    break;
                }
            }
            // Mark every slot of the unit except the first as unused
            int totalSlots = getTotalSlots(operationId);
            // For operation 33, which has 6 slots, this marks offsets 1 to 5. Offset 0 keeps its
            // value.
            for (int offset = 1; offset < totalSlots; offset++) {
                Sprite.slotValues[offset + slotOffset] = -32767;
            }
        } else {
            // Any category outside 0 to 3 runs a one-shot command numbered 72 to 125. slotOffset
            // and slotsConsumed are not used here. Commands that need operands cast sourceArray to
            // a short array and read from arraySlot; the others take only the actor or no
            // arguments at all.
            switch (operationId) {
                case 72: {
                    // Commands 72 to 76 and 78 to 80 pass the operand position and array on; 76
                    // passes no actor.
                    ChainEndSetter.setChainEnd(actor, arraySlot, (short[]) sourceArray);
                    break;
                }
                case 73: {
                    ChainInserter.insertChainState(actor, arraySlot, (short[]) sourceArray);
                    break;
                }
                case 74: {
                    DropActorOp.dropActor(actor, arraySlot, (short[]) sourceArray);
                    break;
                }
                case 75: {
                    EffectSpreader.spreadEffect(actor, arraySlot, (short[]) sourceArray);
                    break;
                }
                case 76: {
                    RelinkChainOp.relinkChain(arraySlot, (short[]) sourceArray);
                    break;
                }
                case 77: {
                    FlagToggler.toggleFlag(actor);
                    break;
                }
                case 78: {
                    ModeApplier.pickChainEnd(actor, arraySlot, (short[]) sourceArray);
                    break;
                }
                case 79: {
                    EntityPositioner.positionEntity(actor, arraySlot, (short[]) sourceArray);
                    break;
                }
                case 80: {
                    KeyRemover.removeKey(actor, arraySlot, (short[]) sourceArray);
                    break;
                }
                case 81: {
                    LowKeyFlusher.flushLowKeys(actor);
                    break;
                }
                case 82: {
                    HighKeyFlusher.flushHighKeys(actor);
                    break;
                }
                case 83: {
                    EventSender.sendEvent(actor, arraySlot, (short[]) sourceArray);
                    break;
                }
                case 84: {
                    LevelStarter.setStartOrTransition(actor, arraySlot, (short[]) sourceArray);
                    break;
                }
                case 85: {
                    MappingReplacer.replaceMapping(actor, arraySlot, (short[]) sourceArray);
                    break;
                }
                case 86: {
                    KeyEnabler.enableKey(actor, arraySlot, (short[]) sourceArray);
                    break;
                }
                case 87: {
                    TableCommandApplier.applyFromTable(actor, arraySlot, (short[]) sourceArray);
                    break;
                }
                case 88: {
                    KeyDisabler.disableKey(actor, arraySlot, (short[]) sourceArray);
                    break;
                }
                case 89: {
                    StateFromTable.applyShortState(actor, arraySlot, (short[]) sourceArray);
                    break;
                }
                case 90: {
                    // Commands 90, 109 and 117 have empty cases and do nothing.
                    break;
                }
                case 91: {
                    FlagSetter.setFlag(actor, arraySlot, (short[]) sourceArray);
                    break;
                }
                case 92: {
                    CameraEnabler.enableCamera(arraySlot, (short[]) sourceArray);
                    break;
                }
                case 93: {
                    SpriteSetup.setupSprite(actor, arraySlot, (short[]) sourceArray);
                    break;
                }
                case 94: {
                    UnitSpawner.spawnUnit(arraySlot, (short[]) sourceArray);
                    break;
                }
                case 95: {
                    AnchoredSpawner.spawnAnchored(actor, arraySlot, (short[]) sourceArray);
                    break;
                }
                case 96: {
                    MappingRemover.removeMapping(actor, arraySlot, (short[]) sourceArray);
                    break;
                }
                case 97: {
                    NodeReleaser.releaseNode(actor);
                    break;
                }
                case 98: {
                    // Commands 98, 101, 106, 108 and 112 to 118 take no actor and no operands.
                    LevelLoadStarter.startLevelLoad();
                    break;
                }
                case 99: {
                    PositionLoader.setPosition(actor, arraySlot, (short[]) sourceArray);
                    break;
                }
                case 100: {
                    KindChanger.changeKind(actor, arraySlot, (short[]) sourceArray);
                    break;
                }
                case 101: {
                    NextLevelLoader.loadNextLevel();
                    break;
                }
                case 102: {
                    KindFlagClearer.clearKindFlags(arraySlot, (short[]) sourceArray);
                    break;
                }
                case 103: {
                    KindFlagSetter.setKindFlags(arraySlot, (short[]) sourceArray);
                    break;
                }
                case 104: {
                    ConditionApplier.applyCondition(actor, arraySlot, (short[]) sourceArray);
                    break;
                }
                case 105: {
                    FlagApplier.applyShortFlags(actor, arraySlot, (short[]) sourceArray);
                    break;
                }
                case 106: {
                    LevelLoader.loadSelectedLevel();
                    break;
                }
                case 107: {
                    RequestPoster.postRequest(arraySlot, (short[]) sourceArray);
                    break;
                }
                case 108: {
                    LevelRestarter.restartLevel();
                    break;
                }
                case 109: {
                    break;
                }
                case 110: {
                    // Commands 110 and 111 read operands from the short array but receive no
                    // actor.
                    QuadCommand.applyQuad(arraySlot, (short[]) sourceArray);
                    break;
                }
                case 111: {
                    LevelStartSetter.setLevelStart(arraySlot, (short[]) sourceArray);
                    break;
                }
                case 112: {
                    PauseHandler.togglePauseIfNeeded();
                    break;
                }
                case 113: {
                    SoundDisabler.disableSound();
                    break;
                }
                case 114: {
                    FlushOp.flushPending();
                    break;
                }
                case 115: {
                    VibrationDisabler.disableVibration();
                    break;
                }
                case 116: {
                    ActionReset.stopAllTracks();
                    break;
                }
                case 117: {
                    break;
                }
                case 118: {
                    ProgressResetter.resetProgress();
                    break;
                }
                case 119: {
                    KindHider.hideKind(arraySlot, (short[]) sourceArray);
                    break;
                }
                case 120: {
                    KindShower.showKind(arraySlot, (short[]) sourceArray);
                    break;
                }
                case 121: {
                    EventAliasAdder.addEventAlias(arraySlot, (short[]) sourceArray);
                    break;
                }
                case 122: {
                    EventAliasRemover.removeEventAlias(arraySlot, (short[]) sourceArray);
                    break;
                }
                case 123: {
                    // Command 123 passes only the actor, so any operands after arraySlot are not
                    // read here.
                    TriggerHandler.triggerEvent(actor);
                    break;
                }
                case 124: {
                    HistoryPusher.pushHistory(actor, arraySlot, (short[]) sourceArray);
                    break;
                }
                case 125: {
                    FreezeToggle.applyFreeze(arraySlot, (short[]) sourceArray);
                    break;
                }
            }
        }
    }
}
