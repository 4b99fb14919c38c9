/**
 * Removes the mapping of the sprite's slot to the argument at param.
 */
public final class MappingRemover {

    public static final void removeMapping(Sprite sprite, int param, short[] args) {
        NodeTable.removeMapping(sprite.slotIndex, args[param]);
    }

}
