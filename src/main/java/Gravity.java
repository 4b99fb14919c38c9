public final class Gravity {
	public static final int capacity = Sprite.halfCellSize;

	public static final void initGravity(Sprite entity, int entryIndex) {
		int moverEntry = entity.lookupValue('\u0004');
		if(moverEntry != -1) {
			int dy = Mover.getDy(moverEntry);
			writeSlot3(entryIndex, dy);
		}
		int maxSpeed = readSlot2(entryIndex);
		writeSlot2(entryIndex, maxSpeed * 7 >> 3);
	}

	public static final void applyGravity(Sprite entity, int entryIndex, int elapsed) {
		if(elapsed == 0) {
			return;
		}
		int scaledRate = elapsed * 7 >> 3;
		int moverEntry = entity.lookupValue('\u0004');
		if(moverEntry == -1) {
			return;
		}
		int currentSpeed = Mover.getDy(moverEntry);
		int accel = readSlot1(entryIndex);
		if(accel == 0) {
			return;
		}

		int availableDelta = accel * scaledRate >> 10;
		int targetSpeed = currentSpeed + availableDelta;
		int maxSpeed = readSlot2(entryIndex);
		if(targetSpeed > maxSpeed) {
			targetSpeed = maxSpeed;
		}

		int boxEntry = entity.lookupValue('\u0012');
		if(boxEntry == -1) {
			return;
		}
		int boxWidth = WordFixer.getFirstWord(boxEntry);
		int boxHeight = WordFixer.getSecondWord(boxEntry);
		int startX = entity.posX;
		int startY = entity.posY;
		int stepSize = MapManager.getScale();
		int endY = startY + ((targetSpeed * scaledRate) >> 10) + 1024 / stepSize;
		int checkStartY = startY;
		int slotIndex = entity.slotIndex;
		if(endY > startY) {
			checkStartY -= 1024;
		}

		boolean blocked = MapManager.collideVertical(startX, checkStartY, boxWidth, boxHeight, endY);
		if(blocked) {
			entity.posY = MapManager.getHitY();
			if(readSlot3(entryIndex) == 0) {
				return;
			}
			targetSpeed = 0;
			entity.posY = MapManager.getHitY();
			Mover.setDy(moverEntry, 0);
			writeSlot3(entryIndex, 0);
			NodeTable.relinkByIndex(slotIndex, 0x8E);
		} else {
			Mover.setDy(moverEntry, targetSpeed);
			writeSlot3(entryIndex, targetSpeed);
		}

		if(currentSpeed <= 0 && targetSpeed > 0) {
			NodeTable.relinkByIndex(slotIndex, 0x90);
		}

		int threeQuarterMax = (maxSpeed >> 1) + (maxSpeed >> 2);
		if(currentSpeed < threeQuarterMax && targetSpeed >= threeQuarterMax) {
			Mover.setDy(moverEntry, maxSpeed);
			NodeTable.relinkByIndex(slotIndex, 0x8F);
		}

		if(currentSpeed < maxSpeed && targetSpeed >= maxSpeed) {
			Mover.setDy(moverEntry, maxSpeed);
			NodeTable.relinkByIndex(slotIndex, 0x91);
		}
	}

	private static int readSlot1(int entryIndex) { return Sprite.slotValues[entryIndex + 1]; }
	private static int readSlot2(int entryIndex) { return Sprite.slotValues[entryIndex + 2]; }
	private static void writeSlot2(int entryIndex, int value) { Sprite.slotValues[entryIndex + 2] = value; }
	private static int readSlot3(int entryIndex) { return Sprite.slotValues[entryIndex + 3]; }
	private static void writeSlot3(int entryIndex, int value) { Sprite.slotValues[entryIndex + 3] = value; }
}
