/**
 * Sequence cursor for iterating through a sequence of timed segments.
 *
 * State is stored in a 2-D int array:
 *   [0] = 12-element state vector (packed fields)
 *   [1] = segment lengths array (set by init)
 *
 * State vector fields:
 *   [0]    speedScale     [1]  loop flag
 *   [2]    auxiliary value (cleared by init, preserved by seek)
 *   [3]    direction (+1/-1)   [4] position
 *   [5]    segmentStart   [6]  segmentEnd     [7] segmentCount
 *   [8]    segmentIndex   [9]  segmentProgress
 *   [10]   segmentLength  [11] totalLength
 */
public final class SequenceCursor {
    /**
     * Creates a new sequence cursor with a zeroed state vector.
     */
    public static int[][] create() {
        // Only the state vector is allocated here; state[1] stays null until init supplies the
        // segment lengths, so reset, seek and advance must not run before init.
        int[][] state = new int[2][];
        state[0] = new int[12];
        return state;
    }

    /**
     * Initializes the cursor with a segment array and playback parameters.
     * @param segments segment lengths array
     * @param speedScale multiplier applied to every advance
     * @param direction +1 or -1 (negative = reverse iteration)
     * @param loop true = wrap around at sequence boundaries
     */
    public static int[][] init(int[][] state, int[] segments, int speedScale, int direction, boolean loop) {
        int[] s = state[0];
        state[1] = segments;
        // The total is summed from the array as given, so later changes to the caller's segments
        // array are not reflected in s[11] until init runs again.
        s[7] = segments.length;
        s[11] = 0;
        for (int i = 0; i < s[7]; i++) {
            s[11] += segments[i];
        }
        s[1] = ((loop) ? 1 : 0);
        s[0] = speedScale;
        // init clears s[2]; seek leaves it as it was.
        s[2] = 0;
        reset(state, direction);
        return state;
    }

    /**
     * Resets to the first (direction>0) or last (direction<0) segment.
     */
    public static int[][] reset(int[][] state, int direction) {
        int[] s = state[0];
        setSegment(state, direction);
        // Position starts at segmentStart; when running backwards that is the total length, and
        // positions count down toward zero.
        s[4] = s[5];
        s[3] = direction;
        updateCurrent(state);
        return state;
    }

    /**
     * Seeks to a specific segment index.
     */
    public static int[][] seek(int[][] state, int targetIndex) {
        int[] s = state[0];
        int dir = s[3];
        // The speed scale in s[0] is 1 while seeking, so advance walks the plain offset; it is put
        // back afterwards.
        int savedSpeedScale = s[0];
        s[0] = 1;
        reset(state, dir);
        int offset = 0;
        // For reverse playback the walk starts from the last segment; the loop runs
        // dir*(targetIndex-start) times, so it runs zero times when the target is already the
        // start.
        int start = ((dir > 0) ? 0 : (s[7] - 1));
        for (int i = 0; i < dir * (targetIndex - start); i++) {
            offset += state[1][dir * (i - start)];
        }
        // With the speed scale at 1 the offset reaches the target segment; a non-looping cursor
        // already at its end is left where reset placed it.
        advance(state, offset);
        s[0] = savedSpeedScale;
        return state;
    }

    /**
     * Returns true if a non-looping cursor has reached the end of the sequence.
     */
    public static boolean isAtEnd(int[][] state) {
        int[] s = state[0];
        // A looping cursor never reports the end; a non-looping one does only on the last segment
        // in its direction with the position exactly on that segment's far boundary.
        if (s[1] != 0 || s[8] != ((s[3] > 0) ? (s[7] - 1) : 0) || s[4] != s[6]) {
            return false;
        }
        return true;
    }

    /**
     * Advances the cursor by the given amount times the speed scale. Skips if already at end.
     * Direction: s[3] (positive or negative).
     */
    public static void advance(int[][] state, int amount) {
        if (!isAtEnd(state)) {
            int[] s = state[0];
            int direction = s[3];
            // Example: amount 3, direction -1, speedScale 2 gives step -6; a zero step returns
            // before updateCurrent runs.
            int step = amount * (direction * s[0]);
            if (step == 0) {
                return;
            }
            s[4] += step;
            // The loop can cross several short segments in one call; for looping cursors it
            // subtracts the total length each pass, so a step many times the total still ends
            // inside the range.
            while (((direction > 0) && s[4] >= s[6]) || ((direction < 0) && s[4] <= s[6])) {
                boolean atEnd = false;
                if (s[8] == ((direction > 0) ? (s[7] - 1) : 0)) {
                    atEnd = true;
                }
                if (!atEnd) {
                    s[8] += direction;
                    s[5] = s[6];
                    s[6] += direction * state[1][s[8]];
                } else {
                    if (s[1] != 1) {
                        // A non-looping cursor clamps to the total (forward) or 0 (reverse), which
                        // puts it exactly on the end boundary checked by isAtEnd.
                        s[4] = ((direction > 0) ? s[11] : 0);
                        break;
                    }
                    s[4] -= direction * s[11];
                    setSegment(state, direction);
                }
            }
            updateCurrent(state);
            return;
        }
    }

    /**
     * Sets the segment to the first (direction == 1) or last (otherwise).
     */
    private static void setSegment(int[][] state, int direction) {
        int[] s = state[0];
        // Only +1 selects the forward branch; any other direction, including 0 or +2, selects the
        // last segment.
        if (direction == 1) {
            s[8] = 0;
            s[5] = 0;
            s[6] = state[1][0];
        } else {
            s[8] = s[7] - 1;
            s[5] = s[11];
            // Reverse segments run from the total down: with lengths {4,6}, the last spans 10 down
            // to 4.
            s[6] = s[11] - state[1][s[7] - 1];
        }
    }

    /**
     * Updates segment progress and segment length from current position.
     */
    private static void updateCurrent(int[][] state) {
        int[] s = state[0];
        // Progress is measured from the segment's lower edge in both directions: segmentStart
        // going forward, segmentEnd going backward.
        s[9] = ((s[3] > 0) ? (s[4] - s[5]) : (s[4] - s[6]));
        s[10] = state[1][s[8]];
    }
}
