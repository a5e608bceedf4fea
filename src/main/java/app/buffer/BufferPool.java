/*
 * Base of the typed scratch pools; it only records the capacity a subclass passes in.
 */
package app.buffer;

/**
 * A scratch pool that conversions may draw temporary arrays from, up to a capacity.
 */
public abstract class BufferPool {

    private final int capacity;

    protected BufferPool(int capacity) {
        this.capacity = capacity;
    }
}
