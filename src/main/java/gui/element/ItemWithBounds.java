/*
 * Extends ListenerGroup with four plain settings: bounds, priority, text visibility and font
 * index. Their setters return this so they can be chained. Defaults are no bounds, priority 0,
 * text shown and font -1.
 */
package gui.element;

import app.geometry.BoundingBox;

/**
 * An image group that also gives the box its image fills within its widget (as fractions of the
 * widget), a priority, and whether the widget shows text with it and in which font (-1 none).
 */
public class ItemWithBounds extends ListenerGroup {

    /**
     * Null until setBounds. The reference itself is stored, so later changes to that box show
     * through here.
     */
    private BoundingBox bounds;
    private int priority;
    private boolean showingText = true;
    private int fontIndex = -1;

    public ItemWithBounds(int type, int id, String name, TextureRegion region) {
        super(type, id, name, region);
    }

    public ItemWithBounds(int[] keys, String name, TextureRegion region) {
        super(keys, name, region);
    }

    public final ItemWithBounds setBounds(BoundingBox bounds) {
        this.bounds = bounds;
        return this;
    }

    public final BoundingBox getBounds() {
        return bounds;
    }

    public final ItemWithBounds setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public final int getPriority() {
        return priority;
    }

    /**
     * Both values are set together; setShowingText(false, -1) hides the text and clears the font
     * in one call.
     */
    public final ItemWithBounds setShowingText(boolean showing, int fontIndex) {
        this.showingText = showing;
        this.fontIndex = fontIndex;
        return this;
    }

    public final boolean isShowingText() {
        return showingText;
    }

    public final int getFontIndex() {
        return fontIndex;
    }
}
