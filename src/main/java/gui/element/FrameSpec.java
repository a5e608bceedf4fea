/*
 * Grid of image frames with explicit cell spacing. The pixel constructor sets scale to the cell
 * height, and scaledTo converts the grid into sheet fractions while keeping that scale.
 */
package gui.element;

/**
 * A grid of frames on an image sheet whose cells are spaced by a step (see GridConfig).
 */
public class FrameSpec extends GridConfig {

    /**
     * A frame's own scale is its cell height: a region of it shown at a target size divided by
     * this scale comes out that many pixels high, whatever the frame's shape.
     */
    public FrameSpec(float x, float y, float width, float height, float stepX, float stepY, int cols, int rows,
            int flags) {
        super(x, y, width, height, stepX, stepY, cols, rows, flags);
        this.scale = height;
    }

    public FrameSpec(GridConfig source, int sheetWidth, int sheetHeight) {
        // GridConfig's fraction constructor copies source.scale unchanged. A frame 24 pixels high
        // keeps scale 24 even though its height becomes 24 / sheetHeight.
        super(source, sheetWidth, sheetHeight);
    }

    /** The frames as fractions of a sheet of the given size. */
    public final FrameSpec scaledTo(int sheetWidth, int sheetHeight) {
        return new FrameSpec(this, sheetWidth, sheetHeight);
    }
}
