public final class SetLayerFlagOp {

    /**
     * Stores args[param] as the GeometryUtil id.
     */
    public static final void setLayerFlag(int param, short[] args) {
        GeometryUtil.setId(args[param]);
    }

}
