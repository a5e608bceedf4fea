/*
 * Lays children out in pages of columns times rows, side by side along X. The filter widens the
 * incoming bounds to one input width per page, and applyBounds then splits that width back into
 * equal page strips. Each strip is measured with LayoutUtils.measureGrid, centred inside the
 * padding when a gap is set, and filled with LayoutUtils.arrangeGrid. Inserting or removing a
 * child marks the node dirty so both passes run again.
 */
package app.ui.layout;

import app.collection.EntityList;
import app.geometry.BoundingBox;
import app.geometry.Rectangle;
import app.scene3.SceneNode;
import app.scene3.Stage;

public class GridLayout extends SceneNode {

    private int columns;
    private int rows;
    private float horizontalGap;
    private float verticalGap;
    private float paddingLeft;
    private float paddingTop;
    private float paddingRight;
    private float paddingBottom;

    public GridLayout(Stage stage) {
        this(stage, 25, 0);
    }

    public GridLayout(Stage stage, int flags, int flags2) {
        super(stage, flags, flags2);
        setFlags(16);
        setGroupFlags(2, 4);
    }

    @Override
    protected BoundingBox applyFilter(BoundingBox inputBounds, BoundingBox outputBounds) {
        int totalChildren = getChildCount();
        if (totalChildren != 0 && columns != 0 && rows != 0) {
            // Integer ceiling of children over cells per page: 7 children in a 2 by 2 grid give 6
            // / 4 + 1 = 2 pages.
            int pages = (int) ((totalChildren - 1) / (columns * rows)) + 1;
            outputBounds.minY = inputBounds.minY;
            outputBounds.maxY = inputBounds.maxY;
            outputBounds.minX = inputBounds.minX;
            outputBounds.maxX = outputBounds.minX + inputBounds.extentX() * pages;
            return outputBounds;
        }
        // With no children, or zero columns or rows, no bounds are produced.
        return null;
    }

    @Override
    protected void applyBounds(BoundingBox bounds) {
        int totalChildren = getChildCount();
        // Layout is skipped when there are no children, or when the stamp is positive and flag
        // 1048576 is set.
        if (totalChildren <= 0 || getStamp() > 0 && hasFlags(1048576)) {
            return;
        }
        EntityList list = getChildList();
        int perPage = columns * rows;
        int pages = (int) ((totalChildren - 1) / perPage) + 1;
        // Each page gets an equal slice of the widened bounds, the reverse of the widening in
        // applyFilter.
        float cellWidth = bounds.extentX() / pages;
        float innerWidth = cellWidth - paddingLeft - paddingRight;
        float innerHeight = bounds.extentY() - paddingTop - paddingBottom;
        BoundingBox cell = BoundingBox.obtain();
        Rectangle rect = Rectangle.obtain();
        float dx = 0.0F;
        float dy = 0.0F;
        for (int p = 0; p < pages; p++) {
            int index = p * perPage;
            LayoutUtils.measureGrid(list, index, columns, rows, rect);
            // A gap of Float.MAX_VALUE turns off centring on that axis.
            if (horizontalGap != 3.4028235E38F) {
                // Example: 3 columns of width 10 with a gap of 2 span 34; with an inner width of
                // 50, dx = (50 - 34) / 2 = 8.
                float gapped = columns * rect.getWidth() + (columns - 1) * horizontalGap;
                if (gapped < innerWidth) {
                    dx = (innerWidth - gapped) / 2.0F;
                }
            }
            if (verticalGap != 3.4028235E38F) {
                float gapped = rows * rect.getHeight() + (rows - 1) * verticalGap;
                if (gapped < innerHeight) {
                    dy = (innerHeight - gapped) / 2.0F;
                }
            }
            cell.minX = bounds.minX + paddingLeft + dx + p * cellWidth;

            // Shrinking by dx on both sides keeps the grid centred in the padded page.
            cell.maxX = cell.minX + innerWidth - dx * 2.0F;
            cell.minY = bounds.minY + paddingTop + dy;
            cell.maxY = cell.minY + innerHeight - dy * 2.0F;
            LayoutUtils.arrangeGrid(list, index, cell, columns, rows, rect);
        }
        // Clearing both pools after the loop returns the cell box and rectangle obtained above.
        Rectangle.clearPool();
        BoundingBox.clearPool();
    }

    @Override
    public SceneNode removeChildAtOrdered(int slot, boolean compact) {
        SceneNode node = super.removeChildAtOrdered(slot, compact);
        // Any change to the children makes the grid layout run again.
        markDirty();
        return node;
    }

    @Override
    public SceneNode insertChild(int index, SceneNode node) {
        SceneNode result = super.insertChild(index, node);
        markDirty();
        return result;
    }
}
