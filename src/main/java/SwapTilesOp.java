public final class SwapTilesOp {

    /**
     * Adds an alias between the two arguments, each shifted by 127.
     */
    public static final void swapTiles(int param, short[] args) {

        int offset = param;
        short val0 = args[offset++];
        short val1 = args[offset];
        NodeTable.addAlias(val0 + 127, val1 + 127);

    }

}
