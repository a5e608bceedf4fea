/*
 * Overrides register with an empty body, so buffers passed to it are not recorded.
 */
package app.buffer;

import java.nio.ByteBuffer;

/**
 * The allocator BufferUtil uses on the device: direct buffers, each handed out once and left to
 * the garbage collector when freed.
 */
public class DirectBufferAllocator extends AbstractBufferAllocator {

    @Override
    public void register(ByteBuffer buffer) {
    }
}
