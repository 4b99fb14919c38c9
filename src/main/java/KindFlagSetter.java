/**
 * Reads a target kind, an activate flag and a visible flag from the scheme. Every slot sprite with
 * kind not -1 whose kind AgData.isAncestor relates to the target gets alive and/or drawable set
 * when the flag is 1. Neither field is ever cleared.
 */
public final class KindFlagSetter {
    public static final void setKindFlags(int schemeIndex, short[] schemeData) {
        short targetKind = schemeData[schemeIndex++];
        short activateFlag = schemeData[schemeIndex++];
        short visibleFlag = schemeData[schemeIndex++];

        int count = Sprite.getSlotCount();
        for (int index = 0; index < count; index++) {
            Sprite sprite = Sprite.getSlot(index);
            if (sprite.kind != -1 && AgData.isAncestor(sprite.kind, targetKind)) {
                if (activateFlag == 1) {
                    sprite.alive = true;
                }
                if (visibleFlag == 1) {
                    sprite.drawable = true;
                }
            }
        }
    }
}
