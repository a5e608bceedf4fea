/*
 * Holds a fixed grid description plus a mutable scale, and maps a row-major cell index to that
 * cell's corner.
 */
package gui.element;

/**
 * A grid of equal cells on an image sheet: the first cell's corner (x, y), the cell size, the step
 * from one cell to the next (the cell size when cells touch), the column and row counts, and an
 * alignment code (see app.graphics.AlignmentUtil) for placing a cell around a point. Cells are
 * numbered row by row. A grid built from another one and a sheet size holds the same grid as
 * fractions of the sheet, as texture coordinates.
 */
public class GridConfig {

    public final float x, y;
    public final float width, height;
    public final float stepX, stepY;
    public final int cols, rows;
    public final int flags;
    /** The scale the cells are shown at. */
    public float scale = 1.0F;

    public GridConfig(float x, float y, float width, float height, int cols, int rows, int flags) {
        this(x, y, width, height, width, height, cols, rows, flags);
    }

    public GridConfig(float x, float y, float width, float height, float stepX, float stepY, int cols, int rows,
            int flags) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.stepX = stepX;
        this.stepY = stepY;
        this.cols = cols;
        this.rows = rows;
        this.flags = flags;
    }

    /** The grid as fractions of a sheet of the given size. */
    public GridConfig(GridConfig source, int sheetWidth, int sheetHeight) {
        // Each float is divided by the matching sheet side in float arithmetic, so x 64 on a
        // 256-wide sheet becomes 0.25. Counts and flags stay as they are. A sheet side of 0 yields
        // infinity or NaN rather than an exception.
        this(source.x / sheetWidth, source.y / sheetHeight, source.width / sheetWidth, source.height / sheetHeight,
                source.stepX / sheetWidth, source.stepY / sheetHeight, source.cols, source.rows, source.flags);
        // Scale is not divided, so it stays in the source's units.
        this.scale = source.scale;
    }

    public final int getCellCount() {
        return cols * rows;
    }

    public final float getCellX(int index) {
        // The column is index % cols. With cols 4, index 6 is in column 2, at x + 2 * stepX.
        return x + (index % cols) * stepX;
    }

    public final float getCellY(int index) {
        // The row is index / cols in integer division, so index 6 with cols 4 is row 1. Indexes at
        // or past getCellCount fall below the last row, and cols 0 throws ArithmeticException.
        return y + (index / cols) * stepY;
    }
}
