/*
 * Contract for obtaining, registering and releasing byte buffers by capacity.
 */
package app.buffer;

import java.nio.ByteBuffer;

public interface BufferAllocator {
    void release(ByteBuffer buffer);

    ByteBuffer allocate(int capacity, String label);

    void register(ByteBuffer buffer);
}
