/*
 * Stores a line's endpoints, lays out its box from them and draws it. setLine writes the ends and
 * starts a relayout. The Material filter then calls layoutAll, which returns the min/max box of
 * the ends and ignores the bounds it is given, and Material aligns that box. renderTo offsets the
 * line by the transform's translation alone.
 */
package gui.element;

import app.geom.Transform;
import app.geometry.BoundingBox;
import app.graphics.DrawContext;
import app.graphics.NodeRenderer;
import gui.element.CanvasRendererBase;

/**
 * An element that draws a line from (x1, y1) to (x2, y2), relative to the node, in its main
 * color. Its bounds are the line's box.
 */
public class ShapeElement extends Material implements NodeRenderer {

    /**
     * Line ends relative to the node's origin, in no particular order.
     */
    protected float x1, y1, x2, y2;

    public ShapeElement(ImageLoaderBase loader, int type, int subtype, int style) {
        super(loader, type, subtype, style);
        // Sets mask 4 in flag word 2 at construction; Sprite's constructor sets its own mask in
        // the same word.
        setStateFlags(2, 4);
    }

    protected ShapeElement(ShapeElement source) {
        super(source);
        x1 = source.x1;
        y1 = source.y1;
        x2 = source.x2;
        y2 = source.y2;
    }

    @Override
    public Object copy() {
        return new ShapeElement(this);
    }

    /** Takes new style flags (flag word 4). */
    protected void applyStyle(int style) {
        setFlags(4, style);
        invalidateLayout();
    }

    public void setLine(float x1, float y1, float x2, float y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        invalidateLayout();
    }

    /** Back to a line of no length at the origin. */
    public void clearShape() {
        setLine(0, 0, 0, 0);
    }

    /** The box of the shape within bounds, written to current. */
    protected BoundingBox computeBounds(BoundingBox current, BoundingBox bounds) {
        // The box is emptied first so that the previous layout cannot widen it; bounds is not
        // read, so the result is always the line's own box: (10,4) to (2,8) gives (2,4)-(10,8).
        current.setEmpty();
        current.includeBounds(Math.min(x1, x2), Math.min(y1, y2), 0, Math.max(x1, x2), Math.max(y1, y2), 0);
        return current;
    }

    @Override
    protected BoundingBox layoutAll(BoundingBox def, BoundingBox result) {
        // The arguments swap order because computeBounds takes its output first.
        return computeBounds(result, def);
    }

    /**
     * A canvas draws the line itself; other contexts get the line's box filled, at least one
     * pixel thick.
     */
    @Override
    public void renderTo(DrawContext context, Transform matrix, int alpha) {
        float tx = matrix.getTranslationAxis(0), ty = matrix.getTranslationAxis(1);
        context.setColor(getColor(), alpha);
        if (context instanceof CanvasRendererBase) {
            ((CanvasRendererBase) context).drawLine(tx + x1, ty + y1, tx + x2, ty + y2);
        } else {
            float left = Math.min(x1, x2), top = Math.min(y1, y2);
            // Both sides are clamped to at least 1 so that a flat line still covers pixels: (0,5)
            // to (20,5) fills a 20 by 1 rectangle at (0,5) plus the translation.
            context.fillRect(tx + left, ty + top, Math.max(1, Math.abs(x2 - x1)), Math.max(1, Math.abs(y2 - y1)));
        }
    }
}
