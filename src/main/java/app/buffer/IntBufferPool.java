/*
 * Hands its capacity to BufferPool unchanged; it has no other members.
 */
package app.buffer;

/**
 * A scratch pool of int arrays for conversions.
 */
public class IntBufferPool extends BufferPool {

    public IntBufferPool(int capacity) {
        super(capacity);
    }
}
