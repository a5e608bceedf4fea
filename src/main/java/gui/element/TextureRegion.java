/*
 * Describes a run of frames on a sheet. The two grids, the start cell and the count are final,
 * while the scale, flags and single-frame index can change. scaled and withFlags never change the
 * receiver; they copy through the protected constructor, which carries scale, flags and frame but
 * not the cached TextureData, so each copy builds its own on first getData. getWidth and getHeight
 * scale the pixel grid's cell size.
 */
package gui.element;

/**
 * A run of frames of an image sheet: count cells of a grid from cell start. The target spec holds
 * the grid as texture coordinates, the source spec in pixels; the region is shown at a scale and
 * placed by the source's alignment code. Flags mark variants of the region for its users.
 */
public class TextureRegion {

    private final GridConfig target;
    private final GridConfig source;
    private final int start;
    private final int count;
    private float scale = 1.0F;
    private int flags;
    /** The frame shown when the region stands for a single image. */
    private int frame;
    private TextureData data;

    public TextureRegion(GridConfig target, GridConfig source, int start, int count) {
        this.target = target;
        this.source = source;
        this.start = start;
        this.count = count;
    }

    /** Every cell of the grid. */
    public TextureRegion(GridConfig target, GridConfig source) {
        // Uses the pixel grid's cell count, so a grid of 12 cells gives a region of 12 frames from
        // cell 0.
        this(target, source, 0, source.getCellCount());
    }

    protected TextureRegion(TextureRegion other) {
        this(other.target, other.source, other.start, other.count);
        scale = other.scale;
        flags = other.flags;
        frame = other.frame;
    }

    /** A copy shown at the given scale. */
    public final TextureRegion scaled(float scale) {
        TextureRegion copy = new TextureRegion(this);
        copy.scale = scale;
        return copy;
    }

    public final TextureRegion withScale(float scale) {
        return scaled(scale);
    }

    /** A copy with the flags added. */
    public final TextureRegion withFlags(int flags) {
        TextureRegion copy = new TextureRegion(this);
        // Flags are OR-ed in, so flags already set on the source stay set.
        copy.flags |= flags;
        return copy;
    }

    public final GridConfig getTargetSpec() {
        return target;
    }

    public final GridConfig getSourceSpec() {
        return source;
    }

    /** The first cell of the region. */
    public final int getIndex() {
        return start;
    }

    public final int getFrameCount() {
        return count;
    }

    public final int getFrame() {
        return frame;
    }

    public void setFrame(int frame) {
        this.frame = frame;
    }

    public final int getAlignment() {
        // The pixel grid's flags serve as the alignment code.
        return source.flags;
    }

    public final int getFlags() {
        return flags;
    }

    public final float getScale() {
        return scale;
    }

    /** The shown width of one frame, in pixels. */
    public final float getWidth() {
        // A 32-pixel cell at scale 1.5 is shown 48 wide.
        return source.width * scale;
    }

    public final float getHeight() {
        return source.height * scale;
    }

    /** The frames' texture coordinates, made on first use. */
    public final TextureData getData() {
        // Built once per region and reused; copies do not share this cache.
        if (data == null) {
            data = new TextureData(target, source, start, count);
        }
        return data;
    }

    public final UvCoords getUvs() {
        return getData();
    }
}
