package gui.element;

/**
 * A straight line of one color, such as a bar's track.
 */
public class LineElement extends ShapeElement {

    /**
     * A ShapeElement with no behaviour of its own; copy returns a LineElement so that copies keep
     * the subtype.
     */
    public LineElement(ImageLoaderBase loader, int type, int subtype, int style) {
        super(loader, type, subtype, style);
    }

    protected LineElement(LineElement source) {
        super(source);
    }

    @Override
    public Object copy() {
        return new LineElement(this);
    }
}
