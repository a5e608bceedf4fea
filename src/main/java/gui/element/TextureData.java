/*
 * Adds two things on top of UvCoords: the frames' pixel aspect, and the offset of a frame's corner
 * from the point it is placed at. Both are fixed at construction. getU and getV are aliases for
 * the left and top coordinates.
 */
package gui.element;

import app.graphics.AlignmentUtil;
import app.vecmath.Vector3;

/**
 * The texture coordinates of a region's frames together with the frames' pixel shape.
 */
public class TextureData extends UvCoords {

    public final int frameCount;
    private final float aspectRatio;
    /** The corner of a frame relative to the point it is placed at, in frame units. */
    private final float x, y;

    public TextureData(GridConfig uv, GridConfig pixels, int start, int count) {
        super(uv, start, count);
        frameCount = count;
        // A zero pixel height gives an aspect of 1 instead of a division by zero.
        aspectRatio = pixels.height == 0 ? 1.0F : pixels.width / pixels.height;
        // The pixel grid's alignment code says where the placing point lies on the frame.
        Vector3 anchor = AlignmentUtil.toVector(pixels.flags);
        // The offset is scaled by the UV frame size inherited from UvCoords: with anchor (0.5,
        // 0.5) and a frame 0.25 wide, x is -0.125.
        x = -anchor.x * width;
        y = -anchor.y * height;
    }

    public final float getU(int frame) {
        return getLeft(frame);
    }

    public final float getV(int frame) {
        return getTop(frame);
    }

    /**
     * The left edge of a frame placed at a point, relative to that point: 0 when the alignment
     * anchors the frame at its left edge, -width / 2 when centred.
     */
    public final float getX() {
        return x;
    }

    /** The top edge of a frame placed at a point, relative to that point (y down). */
    public final float getY() {
        return y;
    }

    /** Width over height of a frame, in pixels. */
    public final float getAspectRatio() {
        return aspectRatio;
    }

    /**
     * How the coordinates are held, as QuadBatch.configure reads it: 1 would be texels, 0 is
     * fractions of the sheet, which is how UvCoords always keeps them.
     */
    public final int getFormat() {
        return 0;
    }
}
