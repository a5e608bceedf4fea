/*
 * Gives its capacity to BufferPool and holds nothing of its own.
 */
package app.buffer;

/**
 * A scratch pool of short arrays for conversions.
 */
public class ShortBufferPool extends BufferPool {

    public ShortBufferPool(int capacity) {
        super(capacity);
    }
}
