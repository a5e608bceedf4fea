/*
 * Checks ZLibInflater against java.util.zip.Deflater. A zlib block made by Deflater is read back
 * through readInflated from a stream and must match the input exactly. After one of its bytes is
 * corrupted, inflate has to throw IllegalStateException.
 */
package app.zlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.Deflater;
import org.junit.Test;

public class ZLibInflaterTest {

    @Test
    public void inflatesWhatZipDeflated() throws Exception {
        byte[] plain = "section data section data section data 0123456789".getBytes(StandardCharsets.US_ASCII);
        Deflater deflater = new Deflater();
        deflater.setInput(plain);
        deflater.finish();
        byte[] packed = new byte[256];
        // One call is enough here: 50 bytes of repetitive ASCII compress well within the 256-byte
        // buffer, and size is the block's length.
        int size = deflater.deflate(packed);
        byte[] block = java.util.Arrays.copyOf(packed, size);

        // The compressed length and the expected plain length are both given, so exactly size
        // bytes are read and inflated into a buffer of the plain size.
        byte[] out = ZLibInflater.readInflated(
                new DataInputStream(new ByteArrayInputStream(block)), size, plain.length);
        assertArrayEquals(plain, out);

        // Byte 3 lies past the two-byte zlib header, so flipping its bits corrupts the compressed
        // data itself.
        block[3] ^= 0x55;
        assertThrows(IllegalStateException.class,
                () -> ZLibInflater.inflate(block, new byte[plain.length]));
    }
}
