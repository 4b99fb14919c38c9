import javax.microedition.lcdui.Graphics;

public final class SlotRenderer {
	public static final void initSlot(int entryIndex) {
		int slotId = readSlot2(entryIndex);
		if(slotId <= 0 || slotId == -32767) {
			slotId = SpriteSlots.allocateSlot();
			writeSlot2(entryIndex, slotId);
		}
		SpriteSlots.setArchetype(slotId, readSlot1(entryIndex), 0);
	}

	public static final void paintSlot(int entryIndex, Graphics g) {
		int slotId = readSlot2(entryIndex);
		int glueNode = NodeTable.findSlotFor(3);
		if(glueNode != -1) {
			Sprite glueEntity = Sprite.getSlot(NodeTable.getNodeId(glueNode));
			int healthEntry = glueEntity.lookupValue('\u000e');
			if(healthEntry != -1) {
				int hpRatio = 100 - Health.getHp(healthEntry) * 100 / Health.getMaxHp(healthEntry);
				int newField = hpRatio / 10;
				if(newField >= 0 && newField <= 10) {
					int currentField = SpriteSlots.getSlotField(slotId);
					if(currentField != newField) {
						SpriteSlots.setAnimation(slotId, newField, 0, false);
					}
				}
				SpriteSlots.paintSlot(slotId, 0, 0, g);
			}
		}
	}

	public static final void resetSlot(int entryIndex) {
		int slotId = readSlot2(entryIndex);
		SpriteSlots.freeSlot(slotId);
		writeSlot2(entryIndex, -32767);
	}

	private static int readSlot1(int entryIndex) { return Sprite.slotValues[entryIndex + 1]; }
	private static int readSlot2(int entryIndex) { return Sprite.slotValues[entryIndex + 2]; }
	private static void writeSlot2(int entryIndex, int value) { Sprite.slotValues[entryIndex + 2] = value; }
}
