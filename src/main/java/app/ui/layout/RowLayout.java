/*
 * Passes its children to LayoutUtils.layoutWrapped, which flows them along one axis and wraps them
 * into lines. Inserting or removing a child marks the node dirty so the layout is redone.
 */
package app.ui.layout;

import app.geometry.BoundingBox;
import app.scene3.SceneNode;
import app.scene3.Stage;

/**
 * Arranges children along an axis, wrapping onto a new line when the bounds are exceeded.
 */
public class RowLayout extends SceneNode {
    private int alignment;
    private float horizontalGap;
    private int axis;
    private float verticalGap;

    public RowLayout(Stage stage) {
        this(stage, 23, 0);
    }

    public RowLayout(Stage stage, int classId, int typeId) {
        super(stage, classId);
        alignment = 0;
        // alignment is passed as the axis nodes flow along and axis as the one lines stack on, so
        // by default nodes flow along 0 and stack along 1.
        axis = 1;
        setFlags(16);
    }

    @Override
    protected void applyBounds(BoundingBox bounds) {
        if (getChildCount() > 0) {
            LayoutUtils.layoutWrapped(getChildList(), bounds, alignment, horizontalGap, axis, verticalGap);
        }
    }

    @Override
    public SceneNode removeChildAtOrdered(int slot, boolean compact) {
        SceneNode node = super.removeChildAtOrdered(slot, compact);
        markDirty();
        return node;
    }

    @Override
    public SceneNode insertChild(int index, SceneNode node) {
        SceneNode result = super.insertChild(index, node);
        markDirty();
        return result;
    }

    /**
     * alignment and axis are axis indices as layoutWrapped reads them; horizontalGap separates
     * nodes in a line and verticalGap separates lines.
     */
    public void configure(int alignment, float horizontalGap, int axis, float verticalGap) {
        this.alignment = alignment;
        this.horizontalGap = horizontalGap;
        this.axis = axis;
        this.verticalGap = verticalGap;
    }
}
