/*
 * Reads primitive arrays, counted arrays and a file signature from any DataInput, and wraps
 * streams in a buffered little-endian DataInput. The byte order depends on the DataInput passed
 * in, so the same methods read big-endian from a DataInputStream. Through the wrapper, running out
 * of input throws EOFException.
 */
package app.io;

import java.io.BufferedInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads arrays from a DataInput. A counted array is an int count followed by its elements.
 * Binary model files are little-endian, which wrap reads.
 */
public final class DataReader {

    private DataReader() {
    }

    /**
     * A negative count throws NegativeArraySizeException before anything is read.
     */
    public static float[] readFloats(DataInput in, int count) throws IOException {
        float[] values = new float[count];
        for (int i = 0; i < count; i++) values[i] = in.readFloat();
        return values;
    }

    public static byte[] readBytes(DataInput in, int count) throws IOException {
        byte[] values = new byte[count];
        // readFully fills the whole array or throws, so a short input never returns partial data.
        in.readFully(values);
        return values;
    }

    public static short[] readShorts(DataInput in, int count) throws IOException {
        short[] values = new short[count];
        for (int i = 0; i < count; i++) values[i] = in.readShort();
        return values;
    }

    /** A counted array of ints. */
    public static int[] readArray(DataInput in) throws IOException {
        // The count comes first; a negative count throws NegativeArraySizeException.
        int[] values = new int[in.readInt()];
        for (int i = 0; i < values.length; i++) values[i] = in.readInt();
        return values;
    }

    public static byte[] readByteArray(DataInput in) throws IOException {
        return readBytes(in, in.readInt());
    }

    public static short[] readShortArray(DataInput in) throws IOException {
        return readShorts(in, in.readInt());
    }

    /** Reads signature.length bytes and throws an IOException unless they are the signature. */
    public static void verifySignature(DataInput in, byte[] signature) throws IOException {
        // Exactly signature.length bytes are consumed, even when they do not match.
        byte[] read = readBytes(in, signature.length);
        if (!java.util.Arrays.equals(read, signature)) {
            throw new IOException("File signature mismatch");
        }
    }

    /**
     * A little-endian DataInput over source, buffered by bufferSize bytes; it is also the
     * InputStream that close is called on.
     */
    public static DataInput wrap(InputStream source, int bufferSize) {
        // BufferedInputStream rejects a size below 1, so bufferSize is raised to at least 1.
        return new LittleEndianInput(new BufferedInputStream(source, Math.max(bufferSize, 1)));
    }

    /**
     * Implements DataInput over the stream with the low byte first; close and the other stream
     * methods come from FilterInputStream.
     */
    private static final class LittleEndianInput extends FilterInputStream implements DataInput {

        LittleEndianInput(InputStream in) {
            super(in);
        }

        private int next() throws IOException {
            int b = in.read();
            // read returns -1 at the end of input; turning that into EOFException keeps -1 from
            // being mixed into multi-byte values.
            if (b < 0) throw new EOFException();
            return b;
        }

        @Override
        public void readFully(byte[] b) throws IOException {
            readFully(b, 0, b.length);
        }

        @Override
        public void readFully(byte[] b, int off, int len) throws IOException {
            // read may return fewer bytes than asked, so the loop continues until len is used up;
            // a zero length reads nothing.
            while (len > 0) {
                int n = in.read(b, off, len);
                if (n < 0) throw new EOFException();
                off += n;
                len -= n;
            }
        }

        @Override
        public int skipBytes(int n) throws IOException {
            // skip may skip fewer than n bytes; the number actually skipped is returned.
            return (int) in.skip(n);
        }

        @Override
        public boolean readBoolean() throws IOException {
            return next() != 0;
        }

        @Override
        public byte readByte() throws IOException {
            return (byte) next();
        }

        @Override
        public int readUnsignedByte() throws IOException {
            return next();
        }

        @Override
        public short readShort() throws IOException {
            return (short) readUnsignedShort();
        }

        @Override
        public int readUnsignedShort() throws IOException {
            // Java evaluates operands left to right, so the first byte is the low one: bytes 0x34
            // then 0x12 give 0x1234.
            return next() | next() << 8;
        }

        @Override
        public char readChar() throws IOException {
            return (char) readUnsignedShort();
        }

        @Override
        public int readInt() throws IOException {
            // Shifts bind tighter than |, so bytes 01 00 00 00 give 1 and FF FF FF FF give -1.
            return next() | next() << 8 | next() << 16 | next() << 24;
        }

        @Override
        public long readLong() throws IOException {
            // The low int is masked so its sign bit does not spread over the high half.
            return (readInt() & 0xFFFFFFFFL) | (long) readInt() << 32;
        }

        @Override
        public float readFloat() throws IOException {
            return Float.intBitsToFloat(readInt());
        }

        @Override
        public double readDouble() throws IOException {
            return Double.longBitsToDouble(readLong());
        }

        @Override
        public String readLine() throws IOException {
            StringBuilder line = new StringBuilder();
            // Bytes map straight to chars, '\r' is dropped, and reading stops at '\n' or at the
            // end of input; at the end with nothing read, the result is an empty string.
            for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
                if (c != '\r') line.append((char) c);
            }
            return line.toString();
        }

        @Override
        public String readUTF() throws IOException {
            // The static readUTF reads its two-byte length through this object, so the length is
            // little-endian too.
            return DataInputStream.readUTF(this);
        }
    }
}
