/*
 * The platform's matrix format: a size, a capacity, fresh arrays, reading a matrix from a stream,
 * normalizing, and classifying a matrix into transform flags. identity() is a static helper that
 * builds the 4x4 identity in the same row-major layout, with ones at indices 0, 5, 10 and 15.
 */
package app.texture;

import java.io.DataInput;
import java.io.IOException;

/**
 * The platform's matrix format, which MathUtil.getProvider hands out: 4x4 float matrices in
 * row-major order, as model files store them.
 */
public interface Texture {

    /** A new identity matrix. */
    static float[] identity() {
        // A new array is built on each call, so a caller can change the result without affecting
        // other identities.
        return new float[] {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    }

    /** The number of floats in a matrix. */
    int getSize();

    int getCapacity();

    float[] newFloatArray();

    float[] readMatrix(DataInput in) throws IOException;

    /**
     * Scales the size floats of matrix from offset so that its last element is 1, when it is
     * neither 0 nor 1; flags name the parts the matrix may hold.
     */
    void normalize(float[] matrix, int flags, int offset, int size);

    /**
     * The Matrix4 flags of matrix: 1 translation, 2 scale, 4 rotation, 8 perspective; 0 for the
     * identity.
     */
    int resolveIndex(float[] matrix);
}
