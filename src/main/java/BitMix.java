/**
 * Returns k XORed with three bits of v, two of them shifted by k>>2.
 */
public final class BitMix
{
    public static int mix(int v, int k)
    {
        int t = (v & 4) | ((v << (k >> 2) & 2)) | ((v >> (k >> 2)) & 1);

        return k ^ t;
    }
}
