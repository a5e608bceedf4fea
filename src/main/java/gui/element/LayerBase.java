/*
 * Slider that keeps its size code and reports changes through onSizeChanged, which by default
 * invalidates the layout; copy makes a LayerBase with the same size.
 */
package gui.element;

/**
 * A filled layer element whose size code can change; subclasses rebuild on onSizeChanged.
 */
public class LayerBase extends Slider {

    private int size;

    public LayerBase(ImageLoaderBase loader, int type, int size, int style) {
        super(loader, type, size, style);
        this.size = size;
    }

    protected LayerBase(LayerBase source) {
        super(source);
        this.size = source.size;
    }

    @Override
    public Object copy() {
        return new LayerBase(this);
    }

    public final int getSize() {
        return size;
    }

    public void setSize(int size) {
        // An equal value is ignored, so repeating a size triggers no rebuild. The field is updated
        // before the hook runs, so getSize already returns the new size inside it.
        if (this.size != size) {
            this.size = size;
            onSizeChanged(size);
        }
    }

    protected void onSizeChanged(int size) {
        invalidateLayout();
    }
}
