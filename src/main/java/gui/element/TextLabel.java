/*
 * A TextElement with no members of its own; the copy constructor and copy exist so that copies
 * stay TextLabel.
 */
package gui.element;

/**
 * The text element a view context makes for tag 112.
 */
public class TextLabel extends TextElement {

    public TextLabel(ImageLoaderBase loader, int type, int subtype, int style) {
        super(loader, type, subtype, style);
    }

    protected TextLabel(TextLabel source) {
        super(source);
    }

    @Override
    public Object copy() {
        return new TextLabel(this);
    }
}
