/**
 * Turns stored energy into lost health. transferEnergy works on the entry's own level and max when
 * mode is 0x0F, and on the StunAction timer and flag otherwise. It removes a share of the stored
 * amount in proportion to transferAmount over the max and lowers the max by transferAmount. Then
 * it takes that share off hp and runs the health alert check. applyRegen shrinks the level by the
 * rate in the entity's key 58 entry, and removes key 0x0F when there is no health entry.
 */
public final class ResourceTransfer {
	public static final int capacity = Sprite.cellSize;

	public static void transferEnergy(Sprite entity, int entryIndex, int transferAmount, int mode) {
		int maxEnergy = (mode == 0x0F) ? readMax(entryIndex) : StunAction.getStunFlag(entryIndex);
		int currentEnergy = (mode == 0x0F) ? readLevel(entryIndex) : StunAction.getStunTimer(entryIndex);

		int healthEntry = entity.lookupValue(0x0E);
		if(healthEntry == -1) {
			return;
		}
		int previousHp = Health.getHp(healthEntry);
		// with no capacity left the whole stored amount is drained
		int sourceDrop = currentEnergy;

		if(maxEnergy <= 0) {
			entity.removeKey(mode);
		} else {
			// Example: 600 stored, max 1000 and a transfer of 250 give a drop of 150, leaving 450
			// stored and a max of 750.
			sourceDrop = currentEnergy * transferAmount / maxEnergy;
			int newMax = maxEnergy - transferAmount;
			int remaining = currentEnergy - sourceDrop;
			if(mode == 0x0F) {
				writeLevel(entryIndex, remaining);
			} else {
				StunAction.setStunTimer(entryIndex, remaining);
			}
			if(mode == 0x0F) {
				writeMax(entryIndex, newMax);
			} else {
				StunAction.setStunFlag(entryIndex, newMax);
			}
		}

		Health.setHp(healthEntry, previousHp - sourceDrop);
		Health.checkHealthAlert(entity, healthEntry, previousHp);
	}

	public static final void applyRegen(Sprite entity, int entryIndex) {
		int healthEntry = entity.lookupValue(0x0E);
		if(healthEntry == -1) {
			entity.removeKey(0x0F);
			return;
		}
		int regenEntry = entity.lookupValue(58);
		if(regenEntry != -1) {
			int level = readLevel(entryIndex);
			int regenRate = SlotAccessor.getSlotValue(regenEntry);
			// The rate is in 1024ths: level 2048 at rate 256 loses 512, leaving 1536.
			writeLevel(entryIndex, level - (level * regenRate >> 10));
		}
	}

	public static final void transferDefault(Sprite entity, int entryIndex, int transferAmount) {
		transferEnergy(entity, entryIndex, transferAmount, 0x0F);
	}

	private static int readLevel(int entryIndex) { return Sprite.slotValues[entryIndex + 1]; }
	private static void writeLevel(int entryIndex, int value) { Sprite.slotValues[entryIndex + 1] = value; }
	private static int readMax(int entryIndex) { return Sprite.slotValues[entryIndex + 2]; }
	private static void writeMax(int entryIndex, int value) { Sprite.slotValues[entryIndex + 2] = value; }
}
