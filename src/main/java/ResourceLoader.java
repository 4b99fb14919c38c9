public final class ResourceLoader {

    private static byte[] concatBytes(byte[] a, byte[] b) {
        if (b == null) {
            return a;
        }
        return PayloadSplicer.insertPayload(a, b);
    }

    public static byte[] loadData(int id) {
        // Ids with bits 24..28 equal to 6 and a zero subset field are merged: the mIdMap entry at
        // actualId is loaded recursively and joined with the resource at actualId + 2.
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
        return concatBytes(loadData(id), ResourceManager.getResource(mergeId));
    }

}
