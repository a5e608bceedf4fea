/*
 * A Sprite that serves as its own AspectInfo: getAspect returns this. Both ratios are computed
 * from the current bounds on every call, so they follow frame and layout changes. The axis is only
 * stored here for layouts to read.
 */
package gui.element;

/**
 * A sprite that keeps its shape: a layout fits it along its axis (0 horizontal) and derives the
 * other side from its aspect, the ratios of its bounds.
 */
public class ShapedElement extends Sprite implements AspectInfo {

    private int axis;

    public ShapedElement(ImageLoaderBase loader, int type, int subtype, int style) {
        super(loader, type, subtype, style);
    }

    protected ShapedElement(ShapedElement source) {
        super(source);
        this.axis = source.axis;
    }

    @Override
    public Object copy() {
        return new ShapedElement(this);
    }

    public final int getAxis() {
        return axis;
    }

    public void setAxis(int axis) {
        this.axis = axis;
    }

    public final AspectInfo getAspect() {
        return this;
    }

    @Override
    public float getWidthToHeight() {
        // A 40 by 20 box gives 2 here and 0.5 from getHeightToWidth.
        return getBounds().extentX() / getBounds().extentY();
    }

    @Override
    public float getHeightToWidth() {
        return getBounds().extentY() / getBounds().extentX();
    }
}
