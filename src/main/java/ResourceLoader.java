public final class ResourceLoader {

    private static byte[] insertPayload(byte[] container, byte[] payload) {
        if (payload == null) {
            return container;
        }
        return PayloadSplicer.insertPayload(container, payload);
    }

    public static byte[] loadData(int id) {
        // Ids with bits 24..28 equal to 6 and a zero subset field are merged: the mIdMap entry at
        // actualId is loaded recursively and the resource at actualId + 2 is spliced in at byte 41.
        if ((id & 0x1f000000) == 100663296)  // 0x06000000
        {
            int actualId = id & 32767;  // low 15 bits index mIdMap
            int subset = id & 16711680;  // 0x00FF0000
            if (subset == 0) {
                return loadMerged(ResourceManager.mIdMap[actualId], ResourceManager.mIdMap[actualId + 2]);
            }
        }
        return ResourceManager.getResource(id);
    }

    private static byte[] loadMerged(int id, int mergeId) {
        return insertPayload(loadData(id), ResourceManager.getResource(mergeId));
    }

}
