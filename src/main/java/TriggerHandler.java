/**
 * Follows the sprite's key 41 record to its previous link. When both exist, that node is relinked
 * with 406.
 */
public final class TriggerHandler {
    public static final void triggerEvent(Sprite sprite) {
        int gIndex;
        int iIndex;

        if ((gIndex = sprite.lookupValue(41)) != -1 && ((iIndex = EntityLinkOps.getPrevLink(gIndex)) != -1))
            NodeTable.relinkByIndex(iIndex, 406);
    }
}
