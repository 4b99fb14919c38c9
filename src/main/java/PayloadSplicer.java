/**
 * Both methods place the payload at offset 41. swapPayload exchanges bytes in place, so a second
 * call restores both arrays. insertPayload writes into a copy and leaves the container untouched.
 */
public final class PayloadSplicer
{
    public static void swapPayload(byte[] buffer, byte[] payload)
    {
        for (int i = 0; i < payload.length; i++)
        {
            byte tmp = buffer[41 + i];
            buffer[41 + i] = payload[i];
            payload[i] = tmp;
        }
    }

    public static byte[] insertPayload(byte[] container, byte[] payload)
    {
        byte[] out = new byte[container.length];
        System.arraycopy(container, 0, out, 0, container.length);
        System.arraycopy(payload, 0, out, 41, payload.length);
        return out;
    }
}
