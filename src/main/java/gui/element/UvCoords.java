/*
 * Copies each frame's cell corner out of the UV grid into u and v at construction, so later
 * lookups are array reads. Right and bottom add the shared frame size to those corners.
 */
package gui.element;

/**
 * The texture coordinates of a region's frames: for frame i, its left and top corner and the
 * frame size, all as fractions of the sheet.
 */
public class UvCoords {

    protected final float[] u;
    protected final float[] v;
    /** The size of one frame. */
    public final float width, height;

    public UvCoords(GridConfig uv, int start, int count) {
        u = new float[count];
        v = new float[count];
        // Frame i maps to cell start + i; a frame index outside 0 to count-1 makes the getters
        // throw.
        for (int i = 0; i < count; i++) {
            u[i] = uv.getCellX(start + i);
            v[i] = uv.getCellY(start + i);
        }
        width = uv.width;
        height = uv.height;
    }

    public final float getLeft(int frame) {
        return u[frame];
    }

    public final float getRight(int frame) {
        return u[frame] + width;
    }

    public final float getTop(int frame) {
        return v[frame];
    }

    public final float getBottom(int frame) {
        return v[frame] + height;
    }
}
