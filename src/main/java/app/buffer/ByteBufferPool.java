/*
 * Passes its capacity straight to BufferPool and adds nothing else.
 */
package app.buffer;

/**
 * A scratch pool of byte arrays for conversions.
 */
public class ByteBufferPool extends BufferPool {

    public ByteBufferPool(int capacity) {
        super(capacity);
    }
}
