/*
 * A base allocator that hands out fresh direct buffers of the requested capacity and ignores
 * release and destroy, leaving register to subclasses.
 */
package app.buffer;

import app.collection.EntityList;
import app.util.Destroyable;

import java.nio.ByteBuffer;

public abstract class AbstractBufferAllocator implements Destroyable, BufferAllocator {
    private EntityList freeBuffers = new EntityList(256);
    private EntityList usedBuffers = new EntityList(256);

    @Override
    public void release(ByteBuffer buffer) {
    }

    @Override
    public ByteBuffer allocate(int capacity, String label) {
        // Each call allocates a new direct buffer, so the label has no effect here.
        return ByteBuffer.allocateDirect(capacity);
    }

    @Override
    public void destroy() {
    }
}
