/*
 * Keeps its frames in one flat float array of STRIDE values each, plus the index of the current
 * frame. The setters setImageRegion, drawAt, setTexture and drawRegion all rewrite the frame table
 * and end with invalidateLayout. layoutAll reports the current frame's destination rectangle as
 * the box, which Material then aligns. renderTo draws that same frame at the transform's
 * translation. frameCount, not the array length, limits the valid frames, because the array only
 * grows.
 */
package gui.element;

import app.geom.Transform;
import app.geometry.BoundingBox;
import app.geometry.Rectangle;
import app.graphics.AlignmentUtil;
import app.graphics.DrawContext;
import app.graphics.NodeRenderer;
import app.vecmath.Vector3;

/**
 * An element that shows one frame of an image. Each frame (state) is a source rectangle of the
 * image, a transform code (see app.graphics.Transforms) and the destination rectangle relative to
 * the node; setState picks the frame that is drawn.
 */
public class Sprite extends Material implements NodeRenderer {

    /** Per frame: sx, sy, sw, sh, mode, dx, dy, dw, dh. */
    private static final int STRIDE = 9;

    /**
     * The image that every frame is cut from; renderTo draws nothing while it is null.
     */
    private Texture texture;
    /**
     * Frame table with STRIDE floats per frame; it may hold more than frameCount frames.
     */
    private float[] frames = new float[0];
    private int frameCount;
    /**
     * Index of the frame that layoutAll and renderTo read, at offset state * STRIDE.
     */
    private int state;

    public Sprite(ImageLoaderBase loader, int type, int subtype, int style) {
        super(loader, type, subtype, style);
        // The bounds come from the frames (see layoutAll); like a text, a sprite is hit by a
        // pointer over its bounds (256), so a button showing an image takes taps.
        setStateFlags(2, 260);
    }

    protected Sprite(Sprite source) {
        super(source);
        texture = source.texture;
        // The frame array is cloned, so later edits to the copy's frames do not reach the source.
        frames = (float[]) source.frames.clone();
        frameCount = source.frameCount;
        state = source.state;
    }

    @Override
    public Object copy() {
        return new Sprite(this);
    }

    /**
     * The box of a region's frame shown at the scale, placed around the origin by the region's
     * alignment code.
     */
    public static void setRegionBounds(TextureRegion region, float scale, Rectangle out) {
        float w = region.getWidth() * scale;
        float h = region.getHeight() * scale;
        Vector3 anchor = AlignmentUtil.toVector(region.getAlignment());
        // The anchor gives fractions of the size: a 32 by 16 frame at scale 2 with anchor (0.5, 1)
        // spans (-32, -32) to (32, 0).
        float left = -anchor.x * w;
        float top = -anchor.y * h;
        out.setBounds(left, top, left + w, top + h);
    }

    public final Texture getTexture() {
        return texture;
    }

    protected void setTexture(Texture texture) {
        this.texture = texture;
    }

    public final int getStateCount() {
        return frameCount;
    }

    public final int getState() {
        return state;
    }

    /** Shows frame index; the bounds follow the frame. */
    public void setState(int index) {
        state = index;
        invalidateLayout();
    }

    /** The draw order among the parent's children: higher draws later. */
    public void setPriority(int priority) {
        setDepth(priority);
    }

    private void setFrameCount(int count) {
        frameCount = count;
        // The array only grows, so entries left from an earlier, larger set stay past count and
        // are ignored.
        if (frames.length < count * STRIDE) {
            frames = new float[count * STRIDE];
        }
        // A state past the new count falls back to frame 0, so that layout and drawing read a
        // frame that was written.
        if (state >= count) {
            state = 0;
        }
    }

    private void putFrame(int index, float sx, float sy, float sw, float sh, int mode, float dx, float dy, float dw,
            float dh) {
        float[] f = frames;
        int i = index * STRIDE;
        f[i] = sx;
        f[i + 1] = sy;
        f[i + 2] = sw;
        f[i + 3] = sh;
        // The transform code is held as a float in the shared array and cast back to int when
        // drawn.
        f[i + 4] = mode;
        f[i + 5] = dx;
        f[i + 6] = dy;
        f[i + 7] = dw;
        f[i + 8] = dh;
    }

    /**
     * Shows the rectangle (sx, sy, sw, sh) of the image with the transform code in a destination
     * of size dw by dh whose point (pivotX, pivotY), given as fractions of its size, lies at (dx, dy).
     */
    public void setImageRegion(Texture image, float sx, float sy, float sw, float sh, int mode, float dx, float dy,
            float dw, float dh, float pivotX, float pivotY) {
        setTexture(image);
        setFrameCount(1);
        // The pivot becomes an offset: dw 100, dh 40 and pivot (0.5, 1) at (10, 50) store the
        // destination corner at (-40, 10).
        putFrame(0, sx, sy, sw, sh, mode, dx - pivotX * dw, dy - pivotY * dh, dw, dh);
        invalidateLayout();
    }

    /** As setImageRegion, with the destination size given as scales of the source size. */
    public void drawAt(Texture image, float sx, float sy, float sw, float sh, int mode, float x, float y,
            float scaleX, float scaleY, float pivotX, float pivotY) {
        // With sw 16 and scaleX 2, and sh 8 and scaleY 3, the destination is 32 by 24.
        setImageRegion(image, sx, sy, sw, sh, mode, x, y, sw * scaleX, sh * scaleY, pivotX, pivotY);
    }

    /** The whole image at the scale, with its point (pivotX, pivotY) on the node's origin. */
    public void setTexture(Texture image, int mode, float scale, float pivotX, float pivotY) {
        float w = image.getWidth(), h = image.getHeight();
        // The destination starts at the origin, so the pivot alone places the image: pivot (0.5,
        // 0.5) centres it on the node.
        setImageRegion(image, 0, 0, w, h, mode, 0, 0, w * scale, h * scale, pivotX, pivotY);
    }

    /** Every frame of the region, each shown in the destination rectangle. */
    public void drawRegion(Texture image, TextureRegion region, Rectangle dest) {
        setTexture(image);
        // Source cells come from the pixel grid, one per frame, starting at the region's first
        // cell; every frame shares the same destination and transform code 0.
        GridConfig pixels = region.getSourceSpec();
        int count = region.getFrameCount();
        setFrameCount(count);
        for (int i = 0; i < count; i++) {
            int cell = region.getIndex() + i;
            putFrame(i, pixels.getCellX(cell), pixels.getCellY(cell), pixels.width, pixels.height, 0, dest.minX,
                    dest.minY, dest.getWidth(), dest.getHeight());
        }
        invalidateLayout();
    }

    /** Lays the sprite out with its current frame. */
    public void finishBuild() {
        invalidateLayout();
    }

    @Override
    protected BoundingBox layoutAll(BoundingBox def, BoundingBox result) {
        if (frameCount == 0) {
            // No frames means null, which Material.applyFilter passes on as nothing to show.
            return null;
        }
        int i = state * STRIDE;
        float[] f = frames;
        result.setEmpty();
        // The box runs from (dx, dy) to (dx + dw, dy + dh) of the current frame.
        result.includeBounds(f[i + 5], f[i + 6], 0, f[i + 5] + f[i + 7], f[i + 6] + f[i + 8], 0);
        return result;
    }

    @Override
    public void renderTo(DrawContext context, Transform matrix, int alpha) {
        Texture image = texture;
        if (image == null || frameCount == 0) {
            return;
        }
        int i = state * STRIDE;
        float[] f = frames;
        // Only the transform's translation is added; the stored destination is relative to the
        // node.
        float x = matrix.getTranslationAxis(0) + f[i + 5];
        float y = matrix.getTranslationAxis(1) + f[i + 6];
        context.setColor(getColor(), alpha);
        // When the destination size equals the source size, drawImage draws the frame unscaled;
        // otherwise drawRegion stretches the source to dw by dh.
        if (f[i + 7] == f[i + 2] && f[i + 8] == f[i + 3]) {
            context.drawImage(image, f[i], f[i + 1], f[i + 2], f[i + 3], (int) f[i + 4], x, y, 0, 0);
        } else {
            context.drawRegion(image, x, y, f[i + 7], f[i + 8], (int) f[i + 4], f[i], f[i + 1], f[i + 2], f[i + 3], 0, 0);
        }
    }
}
