/*
 * Base of the 2-D elements. It stores a layout extent and an alignment code, and routes the node's
 * bounds filter through layoutAll, which subclasses override to give their content box.
 * applyFilter then takes a non-null box, moves it to the origin and places it by the alignment
 * anchor. Changes that alter the box, such as alignment or style, call invalidateLayout so that
 * the filter runs again. The state-flag methods are thin public wrappers over the node's flag
 * words.
 */
package gui.element;

import app.geometry.BoundingBox;
import app.graphics.AlignmentUtil;
import app.graphics.TwoColorNode;

/**
 * A 2-D element of the scene: a two-color node made on an image loader that lays its content out
 * into a box and paints itself. With masked flag (2, 4) the node's
 * bounds go through layoutAll, and the resulting box is placed by the alignment anchor (see
 * AlignmentUtil.toVector) around the node's origin. Style flags are kept in flag word 4.
 */
public abstract class Material extends TwoColorNode implements GuiElement {

    /** The size the content is laid out for; 0 leaves it to the content. */
    protected float extentX, extentY;
    /**
     * The alignment code given to AlignmentUtil.toVector; 0 leaves the laid-out box where
     * layoutAll put it.
     */
    private int alignment;

    /** The style flags go to flag word 4, where hasStateFlags(4, ...) reads them. */
    protected Material(ImageLoaderBase loader, int type, int subtype, int style) {
        super(loader, type, subtype, style);
    }

    protected Material(Material source) {
        // The node copy carries the node state, and the layout fields are copied after it so that
        // a copy lays out the same way.
        super(source);
        extentX = source.extentX;
        extentY = source.extentY;
        alignment = source.alignment;
    }

    public final BoundingBox getBounds() {
        return getShape();
    }

    /** The main color (slot 0). */
    public final int getColor() {
        return getColor(0);
    }

    public final int getAlignment() {
        return alignment;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
        // A relayout is needed because applyFilter reads the alignment only while the box is being
        // computed.
        invalidateLayout();
    }

    public final boolean hasStateFlags(int group, int mask) {
        return hasFlags(group, mask);
    }

    public final void setStateFlags(int group, int mask) {
        setFlags(group, mask);
    }

    public final void setStateFlag(int group, int mask, boolean on) {
        setFlag(group, mask, on);
    }

    /** Lays the content out again with the node's current bounds. */
    public void invalidateLayout() {
        reset();
    }

    /**
     * Lays the content out within def (which may be empty: no limit) into result and returns it,
     * or null when there is nothing to show. The base takes def as it is.
     */
    protected BoundingBox layoutAll(BoundingBox def, BoundingBox result) {
        result.copyFrom(def);
        return result;
    }

    @Override
    protected BoundingBox applyFilter(BoundingBox bounds, BoundingBox result) {
        BoundingBox box = layoutAll(bounds, result);
        // A null box (nothing to show) and alignment 0 both skip placement.
        if (box != null && alignment != 0) {
            // The box is moved so its min corner sits at the origin and only its size drives
            // alignment: (5,5)-(15,25) becomes (0,0)-(10,20) before the anchor places it.
            box.translate(-box.minX, -box.minY, 0);
            AlignmentUtil.align(box, AlignmentUtil.toVector(alignment), 0, box);
        }
        return box;
    }

    /** Takes new style flags (flag word 4) and lays the content out again. */
    protected void applyStyle(int style) {
        // Style flags can change the content box, so the relayout follows the flag write.
        setFlags(4, style);
        invalidateLayout();
    }

    /**
     * How close a pick ray must pass to the lines of an outlined or stroked element to hit it, as a
     * squared distance in the element's units: one unit.
     */
    public float getPickTolerance() {
        return 1.0F;
    }

    /** Switches the element's own behaviour on or off. */
    public void setActive(boolean active) {
    }
}
