/*
 * Adds to GridConfig methods that convert a pixel grid into sheet fractions for a given sheet
 * size, typed as AtlasRect.
 */
package gui.element;

/**
 * A grid of cells on an atlas sheet (see GridConfig), with the forms for the sheet coordinates.
 */
public class AtlasRect extends GridConfig {

    public AtlasRect(float x, float y, float width, float height, int cols, int rows, int flags) {
        super(x, y, width, height, cols, rows, flags);
    }

    /** The grid as fractions of a sheet of the given size. */
    public AtlasRect(GridConfig source, int sheetWidth, int sheetHeight) {
        super(source, sheetWidth, sheetHeight);
    }

    public final AtlasRect atlasOf(int sheetWidth, int sheetHeight) {
        return new AtlasRect(this, sheetWidth, sheetHeight);
    }

    public final AtlasRect squareAtlasOf(int sheetSize) {
        // Same as atlasOf with equal sides. A 32-pixel cell on a 256 sheet becomes width 0.125.
        return new AtlasRect(this, sheetSize, sheetSize);
    }
}
