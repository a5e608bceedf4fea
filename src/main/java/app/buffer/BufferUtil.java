/*
 * Static helpers that route every allocation and free through one shared BufferAllocator, copy
 * buffers, and move strided element runs between Java arrays and NIO buffers. setAllocator must
 * run before createBuffer, allocate, copy or free, since each of those dereferences the allocator.
 * The get and put helpers share one layout: count elements of size components each, packed in the
 * array from position but spaced stride apart in the buffer from bufferPosition. When stride
 * equals size they use a single bulk transfer instead of the per-element loop. asTypedBuffer picks
 * a short, int or float view from the component byte width of a type code.
 */
package app.buffer;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import app.arrays.ArrayFactory;

public class BufferUtil {
    /**
     * Null until setAllocator is called; shared by all callers.
     */
    private static BufferAllocator allocator;

    public static ByteBuffer createBuffer(int type, int count, String label) {
        // The byte count is count times the per-element size from ArrayFactory, computed in int
        // arithmetic.
        return allocate(count * ArrayFactory.byteSize(type), label);
    }

    public static ByteBuffer allocate(int size, String label) {
        ByteBuffer buffer = allocator.allocate(size, label);
        // Every buffer handed out is registered with the same allocator that created it, straight
        // after allocation.
        allocator.register(buffer);
        return buffer;
    }

    public static ByteBuffer copy(ByteBuffer source, String label) {
        // A null source yields null without allocating anything.
        if (source == null) {
            return null;
        }
        // The copy gets the source's capacity, but put copies only from position 0 to the source's
        // limit. Afterwards both buffers sit at position 0, so the source's earlier position is
        // not restored.
        ByteBuffer copy = allocate(source.capacity(), label);
        ((Buffer) source).rewind();
        copy.put(source);
        ((Buffer) copy).rewind();
        ((Buffer) source).rewind();
        return copy;
    }

    public static void free(ByteBuffer buffer) {
        allocator.release(buffer);
    }

    public static void getBytes(ByteBuffer buffer, byte[] out, int position, int size, int stride, int bufferPosition, int count) {
        // Packed elements need one bulk read. For example, size 3, stride 3 and count 4 read 12
        // values starting at bufferPosition.
        if (stride == size) {
            ((Buffer) buffer).position(bufferPosition);
            buffer.get(out, position, count * size);
            return;
        }
        // Element i is read from bufferPosition + i*stride into out[position + i*size]. For
        // example, size 3, stride 5, count 2 and bufferPosition 10 read buffer slots 10–12 and
        // 15–17, and the buffer is left just after the last element.
        int index = 0;
        while (index < count) {
            ((Buffer) buffer).position(bufferPosition);
            buffer.get(out, position, size);
            position += size;
            bufferPosition += stride;
            index++;
        }
    }

    /**
     * Same layout as getBytes, with positions and strides counted in floats rather than bytes.
     */
    public static void getFloats(FloatBuffer buffer, float[] out, int position, int size, int stride, int bufferPosition, int count) {
        if (stride == size) {
            ((Buffer) buffer).position(bufferPosition);
            buffer.get(out, position, count * size);
            return;
        }
        int index = 0;
        while (index < count) {
            ((Buffer) buffer).position(bufferPosition);
            buffer.get(out, position, size);
            position += size;
            bufferPosition += stride;
            index++;
        }
    }

    /**
     * Same layout as getBytes, counted in ints.
     */
    public static void getInts(IntBuffer buffer, int[] out, int position, int size, int stride, int bufferPosition, int count) {
        if (stride == size) {
            ((Buffer) buffer).position(bufferPosition);
            buffer.get(out, position, count * size);
            return;
        }
        int index = 0;
        while (index < count) {
            ((Buffer) buffer).position(bufferPosition);
            buffer.get(out, position, size);
            position += size;
            bufferPosition += stride;
            index++;
        }
    }

    /**
     * Same layout as getBytes, counted in shorts.
     */
    public static void getShorts(ShortBuffer buffer, short[] out, int position, int size, int stride, int bufferPosition, int count) {
        if (stride == size) {
            ((Buffer) buffer).position(bufferPosition);
            buffer.get(out, position, count * size);
            return;
        }
        int index = 0;
        while (index < count) {
            ((Buffer) buffer).position(bufferPosition);
            buffer.get(out, position, size);
            position += size;
            bufferPosition += stride;
            index++;
        }
    }

    /**
     * The view is chosen by component width: 2 bytes gives a short view, and 4 bytes gives a float
     * view for type 4 or an int view otherwise. Any other width returns the byte buffer itself.
     * Views share content with the buffer, starting at its current position.
     */
    public static Buffer asTypedBuffer(ByteBuffer buffer, int type) {
        int bytes = ArrayFactory.bytesPerComponent(type);
        if (bytes != 1) {
            switch (bytes) {
                case 2:
                    return buffer.asShortBuffer();
                case 4:
                    return type == 4 ? buffer.asFloatBuffer() : buffer.asIntBuffer();
                default:
                    return buffer;
            }
        }
        return buffer;
    }

    /**
     * Mirror of getBytes: a bulk write when packed, otherwise one write of size values per element
     * at bufferPosition + i*stride.
     */
    public static void putBytes(ByteBuffer buffer, byte[] values, int position, int size, int stride, int bufferPosition, int count) {
        if (stride == size) {
            ((Buffer) buffer).position(bufferPosition);
            buffer.put(values, position, count * size);
            return;
        }
        int index = 0;
        while (index < count) {
            ((Buffer) buffer).position(bufferPosition);
            buffer.put(values, position, size);
            position += size;
            bufferPosition += stride;
            index++;
        }
    }

    /**
     * Same layout as putBytes, counted in floats.
     */
    public static void putFloats(FloatBuffer buffer, float[] values, int position, int size, int stride, int bufferPosition, int count) {
        if (stride == size) {
            ((Buffer) buffer).position(bufferPosition);
            buffer.put(values, position, count * size);
            return;
        }
        int index = 0;
        while (index < count) {
            ((Buffer) buffer).position(bufferPosition);
            buffer.put(values, position, size);
            position += size;
            bufferPosition += stride;
            index++;
        }
    }

    /**
     * Same layout as putBytes, counted in ints.
     */
    public static void putInts(IntBuffer buffer, int[] values, int position, int size, int stride, int bufferPosition, int count) {
        if (stride == size) {
            ((Buffer) buffer).position(bufferPosition);
            buffer.put(values, position, count * size);
            return;
        }
        int index = 0;
        while (index < count) {
            ((Buffer) buffer).position(bufferPosition);
            buffer.put(values, position, size);
            position += size;
            bufferPosition += stride;
            index++;
        }
    }

    /**
     * Same layout as putBytes, counted in shorts.
     */
    public static void putShorts(ShortBuffer buffer, short[] values, int position, int size, int stride, int bufferPosition, int count) {
        if (stride == size) {
            ((Buffer) buffer).position(bufferPosition);
            buffer.put(values, position, count * size);
            return;
        }
        int index = 0;
        while (index < count) {
            ((Buffer) buffer).position(bufferPosition);
            buffer.put(values, position, size);
            position += size;
            bufferPosition += stride;
            index++;
        }
    }

    /**
     * Must be called before any allocation or free, and it replaces the allocator for all later
     * calls.
     */
    public static void setAllocator(BufferAllocator allocator) {
        BufferUtil.allocator = allocator;
    }

    /** The bytes taken by count elements of size bytes each. */
    public static int sizeOf(int count, int size) {
        return count * size;
    }
}
