/*
 * Saves and loads byte records in MIDP record stores, one store per index. Each operation opens
 * its store, does one action and closes it again, so no store stays open between calls. Every
 * exception is swallowed, and failure shows only as false, null or no records. writeRecord creates
 * the store if opening fails and tries to overwrite recordId. On InvalidRecordIDException it
 * appends the data as a new record.
 */
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

public final class RecordStorage {
    private static String storeName(int storeIndex) {
        // Fixed prefix, an underscore, then the decimal index: index 2 gives "template.1p_2".
        return new StringBuffer().append("template.1p").append("_").append(String.valueOf(storeIndex)).toString();
    }

    public static void deleteStore(int storeIndex) {
        try {
            // Deleting a store that does not exist throws, and the throw is ignored, so repeated
            // deletes are harmless.
            RecordStore.deleteRecordStore(storeName(storeIndex));
        } catch (Exception exception) {
        }
    }

    public static boolean storeExists(int storeIndex) {
        RecordStore recordStore = null;
        int recordCount = 0;
        try {
            recordStore = RecordStore.openRecordStore(storeName(storeIndex), false);
            recordCount = recordStore.getNumRecords();
        } catch (Exception exception) {
        }

        // Runs even when opening failed; closeStore skips a null store.
        closeStore(recordStore);
        // A store that exists but holds zero records reports false.
        return recordCount != 0;
    }

    public static byte[] readRecord(int storeIndex, int recordId) {
        RecordStore recordStore = null;
        byte[] data = null;
        try {
            recordStore = RecordStore.openRecordStore(storeName(storeIndex), false);
            // Stays null if the store or the record is missing.
            data = recordStore.getRecord(recordId);
        } catch (Exception exception) {
        }

        closeStore(recordStore);
        return data;
    }

    public static boolean writeRecord(int storeIndex, int recordId, byte[] data) {
        RecordStore recordStore = null;
        String s = storeName(storeIndex);
        boolean saved = false;

        try {
            try {
                try {
                    recordStore = RecordStore.openRecordStore(s, false);
                } catch (Exception exception1) {
                    closeStore(null);
                    // The second attempt passes true, so the store is created.
                    recordStore = RecordStore.openRecordStore(s, true);
                }

                // A null data array throws here; the outer catch takes it and the method returns
                // false.
                recordStore.setRecord(recordId, data, 0, data.length);
                saved = true;
            } catch (InvalidRecordIDException _ex) {
                // the record does not exist yet, so append it
                try {
                    // The appended record takes the store's next free ID, which need not equal
                    // recordId.
                    recordStore.addRecord(data, 0, data.length);
                    saved = true;
                } catch (Exception exception2) {
                }
            }
        } catch (Exception e) {
        }

        closeStore(recordStore);
        return saved;
    }

    private static void closeStore(RecordStore recordStore) {
        if (recordStore != null)
            try {
                recordStore.closeRecordStore();
            } catch (Exception exception) {
            }
    }
}
