/*
 * Reads a block of bytes of a given size from a stream, and decodes big-endian 32-bit and 16-bit
 * integers from a byte array at a given position.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class ByteReader {

    public static byte[] readBytes(DataInputStream stream, int size) throws IOException {
        byte[] bytes = new byte[size];
        // readFully either fills the whole array or throws, so a stream that ends early never
        // yields a partly filled array.
        stream.readFully(bytes);
        return bytes;
    }

    public static int readInt32(byte[] stream, int position) {
        // Each byte is sign-extended by the cast, so each mask keeps only that byte's eight bits;
        // bytes 0x12, 0x34, 0x56, 0x78 give 0x12345678.
        return ((int) stream[position]) << 24 & 0xff000000
                | ((int) stream[position + 1]) << 16 & 0x00ff0000
                | ((int) stream[position + 2]) << 8 & 0x0000ff00
                | ((int) stream[position + 3]) & 0x000000ff;
    }

    public static int readInt16(byte[] stream, int position) {
        // The result is unsigned, from 0 to 65535; bytes 0xFF, 0xFE give 65534, not -2.
        return ((int) stream[position]) << 8 & 0x0000ff00
                | ((int) stream[position + 1]) & 0x000000ff;
    }
}
