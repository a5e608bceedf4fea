/*
 * Describes a 4x4 float matrix stored as 16 values. It reads a matrix from a stream, normalizes a
 * span by its last element, and sorts entries into four flag bits.
 */
package graphics;

import java.io.DataInput;
import java.io.IOException;

import app.texture.Texture;

/**
 * The default matrix format.
 */
public class Game implements Texture {

    @Override
    public int getSize() {
        return 16;
    }

    @Override
    public int getCapacity() {
        return getSize();
    }

    @Override
    public float[] newFloatArray() {
        return new float[getSize()];
    }

    @Override
    public float[] readMatrix(DataInput in) throws IOException {
        float[] matrix = newFloatArray();
        // Reads exactly 16 floats in stream order; a stream that ends early throws EOFException
        // from readFloat.
        for (int i = 0; i < matrix.length; i++) matrix[i] = in.readFloat();
        return matrix;
    }

    @Override
    public void normalize(float[] matrix, int flags, int offset, int size) {
        float w = matrix[offset + size - 1];
        // A w of 0 is skipped so nothing is divided by zero, and a w of 1 needs no work. With size
        // 16 and a last value of 2, every entry is halved, the last one becoming 1.
        if (w != 0f && w != 1f) {
            for (int i = offset; i < offset + size; i++) matrix[i] /= w;
        }
    }

    @Override
    public int resolveIndex(float[] m) {
        // Bits set: 1 when any of m[3], m[7], m[11] is nonzero; 2 when the first three diagonal
        // entries are not all 1; 4 when any other upper 3x3 entry is nonzero; 8 when m[12..14] are
        // not 0 or m[15] is not 1. The identity gives 0, and changing only m[0] to 2 gives 2.
        int flags = 0;
        if (m[3] != 0f || m[7] != 0f || m[11] != 0f) flags |= 1;
        if (m[0] != 1f || m[5] != 1f || m[10] != 1f) flags |= 2;
        if (m[1] != 0f || m[2] != 0f || m[4] != 0f || m[6] != 0f || m[8] != 0f || m[9] != 0f) flags |= 4;
        if (m[12] != 0f || m[13] != 0f || m[14] != 0f || m[15] != 1f) flags |= 8;
        return flags;
    }
}
