/**
 * Hides every sprite slot whose kind is set (not -1) and where AgData.isAncestor(kind, arr[i])
 * holds. The hidden flag of any other sprite is left unchanged.
 */
public final class KindHider {
    public static final void hideKind(int i, short[] arr) {
        short value = arr[i];
        int slotCount = Sprite.getSlotCount();

        for (int k = 0; k < slotCount; k++) {
            Sprite sprite = Sprite.getSlot(k);

            short kind;

            if ((kind = sprite.kind) != -1 && AgData.isAncestor(kind, value))
                sprite.hidden = true;
        }
    }
}
