/**
 * Reads a kind and two switches from dataArray at filterType; any slot whose kind isn't -1 and
 * passes AgData.isAncestor loses alive or drawable where that switch is 1.
 */
public final class KindFlagClearer {
	public static final void clearKindFlags(int filterType, short[] dataArray) {
		short allianceFilter = dataArray[filterType];
		short clearAliveFlag = dataArray[filterType + 1];
		short clearDrawFlag = dataArray[filterType + 2];
		int count = Sprite.getSlotCount();
		for(int i = 0; i < count; i++) {
			Sprite entity = Sprite.getSlot(i);
			short type = entity.kind;
			if(type == -1) {
				continue;
			}
			if(AgData.isAncestor(type, allianceFilter)) {
				if(clearAliveFlag == 1) {
					entity.alive = false;
				}
				if(clearDrawFlag == 1) {
					entity.drawable = false;
				}
			}
		}
	}
}
