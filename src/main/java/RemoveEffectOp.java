public final class RemoveEffectOp {

    /**
     * Removes the mapping args[param] from this sprite's slot.
     */
    public static final void removeEffectFromSlot(Sprite sprite, int param, short[] args) {
        NodeTable.removeMapping(sprite.slotIndex, args[param]);
    }

}
