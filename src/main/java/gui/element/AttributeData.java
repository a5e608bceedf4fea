/*
 * Abstract sprite for primitive shapes. It keeps the entity it was made on, a draw mode and a
 * rectangle, and reports that rectangle as its layout box. Subclasses do the drawing through
 * drawShape and drawPrimitive. The copy constructor carries every field over, and the writer
 * reference is shared with the source.
 */
package gui.element;

import app.geometry.BoundingBox;
import app.geometry.Rectangle;
import app.graphics.Entity;

/**
 * A primitive shape made on a graphics view: an image element that keeps the rectangle it covers
 * (its layout box; invalid until set) and the mode it is drawn with; the backend draws the
 * primitives. Its frames may lie along a text writer's positions on the texture.
 */
public abstract class AttributeData extends Sprite {

    protected final Rectangle shapeRect = new Rectangle();
    protected int drawMode;
    private final Entity view;
    /** Where the frames lie on the texture, by index; null for a single frame. */
    private TextWriter writer;
    /** The writer index of frame 0. */
    private int offset;
    /** The frame drawn last. */
    protected short lastIndex;

    /** view is the image loader the element is made on. */
    protected AttributeData(Entity view, int type, int options, int mode) {
        // Sprite's constructor needs an ImageLoaderBase, so any other Entity passed as view fails
        // here with a ClassCastException.
        super((ImageLoaderBase) view, type, options, mode);
        this.view = view;
        this.drawMode = mode;
    }

    protected AttributeData(AttributeData source) {
        super(source);
        this.view = source.view;
        this.drawMode = source.drawMode;
        // shapeRect is final, so each object keeps its own Rectangle; copyFrom fills it from the
        // source, while writer stays a shared reference.
        shapeRect.copyFrom(source.shapeRect);
        this.writer = source.writer;
        this.offset = source.offset;
        this.lastIndex = source.lastIndex;
    }

    public final TextWriter getWriter() {
        return writer;
    }

    public final int getOffset() {
        return offset;
    }

    /** The layout box is the shape's rectangle. */
    @Override
    protected BoundingBox layoutAll(BoundingBox def, BoundingBox result) {
        // Emptying first makes the result cover only shapeRect, whatever it held on entry. Its
        // depth spans 0 to 0, so the box is flat.
        result.setEmpty();
        result.includeBounds(shapeRect.minX, shapeRect.minY, 0, shapeRect.maxX, shapeRect.maxY, 0);
        return result;
    }

    public final Entity getView() {
        return view;
    }

    public final void setAttributeFlags(int group, int mask) {
        // Forwards unchanged to the inherited setFlags, giving it a public name.
        setFlags(group, mask);
    }

    /** Draws this shape for one instance. */
    public abstract void drawShape(int instance);

    /** Draws one primitive of the given mode over the rectangle (x0, y0)-(x1, y1). */
    protected abstract void drawPrimitive(int instance, int mode, float x0, float y0, float x1, float y1, float a, float b);
}
