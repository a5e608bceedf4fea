/*
 * Writes a result for the vector (x, y, z) into a caller-supplied array.
 */
package app.geometry;

public interface Projector {
    void project(float x, float y, float z, float[] out);
}
