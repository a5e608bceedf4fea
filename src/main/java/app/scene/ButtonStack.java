package app.scene;

import app.geometry.BoundingBox;
import app.scene3.SceneNode;
import app.ui.layout.FixedLayout;
import app.ui.layout.LayoutUtils;
import app.ui.layout.ScrollableRowLayout;
import app.vecmath.Vector3;
import ui.scene.ValueView;

/**
 * A list that places its children in a series of rows.
 */
public class ButtonStack extends ValueView {
    private static final Vector3
        RED_TINT = new Vector3(.5f, 0, 0);
    /**
     * current indexes the last row: it starts at -1 and the constructor's refresh makes it 0, so
     * it stays equal to itemCount() - 1.
     */
    private int
        margin = 4,
        current = -1;
    private float
        spacing;
    /** Whether a new row is being added. */
    private boolean
        rebuilding;

    /**
     * Constructs a stack holding one empty row. Children appended later go
     * into the current row.
     */
    public ButtonStack(HomeScene game) {
        super(game, 505, 0);
        initChildList(0, 8, 8);
        setFlags(16);
        setFlags(2, 128);
        refresh();
    }

    @Override
    public void applyValue(float param) {
        /* start a new row if the current one already has children. */
        int childEdgeCount = itemAt(current).getChildCount();
        // A current row with no children is reused, so repeated calls never leave an empty row
        // behind.
        if ((childEdgeCount > 0)) refresh();
        final FixedLayout layout = (FixedLayout)getScene()
            .createSimpleObject(28);
        // The fixed layout is one unit wide and param high.
        layout.setFixedBounds(0,0,1,param);
        attachAndRefresh(layout);
    }

    /**
     * Creates a new row to store its children.
     *
     * @return the new row.
     */
    protected SceneNode buildItem() {
        final ScrollableRowLayout
            childContainer = (ScrollableRowLayout)getScene()
                .createSimpleObject(23);
        childContainer.initChildList(0, 8, 8);
        childContainer.configureSimple(
            0, spacing, margin);
        return childContainer;
    }

    @Override
    public void refresh() {
        // rebuilding is true only while the new row is being attached.
        rebuilding = true;
        addChild2(buildItem());
        rebuilding = false;
        ++current;
    }

    /**
     * Returns the row at the given index.
     *
     * @return the row.
     */
    protected final ScrollableRowLayout itemAt(int index) {
        return (ScrollableRowLayout)getChildAt(index);
    }

    protected final int itemCount() {
        return getChildCount();
    }
    @Override
    protected void applyBounds(BoundingBox oldBounds) {
        /* lay out the rows one after another. */
        if (children != null) {
            LayoutUtils.layoutChainAll(children, Vector3.ZERO,
                1, Float.NEGATIVE_INFINITY, spacing,
                RED_TINT,
                Float.NEGATIVE_INFINITY, getGroupFlags(3));
        }
    }
    @Override
    public void appendChild(SceneNode child) {
        // Children go into the current row, never straight into the stack; the constructor
        // guarantees that row exists.
        final ScrollableRowLayout item = itemAt(current);
        item.addChild2(child);
    }
    @Override
    public SceneNode insertChild(int index, SceneNode child) {
        // A new row goes into the stack itself; other children go into the row holding the index.
        if (rebuilding) return super.insertChild(index, child);
        final int rowCount = itemCount();
        for (int i = 0; i < rowCount; ++i) {
            final ScrollableRowLayout item = itemAt(i);
            final int n = item.childCount();
            if (index < n || i == rowCount - 1) return item.insertChild(index, child);
            index -= n;
        }
        return null;
    }

    @Override
    public int childCount() {
        final int rowCount = itemCount();
        int count = 0;
        for (int i = 0; i < rowCount; ++i) {
            final ScrollableRowLayout childContainer = itemAt(i);
            count += childContainer.childCount();
        }
        return count;
    }
    @Override
    public SceneNode childAt(int index) {
        final int rowCount = itemCount();
        int i = 0, n;
        for (; i < rowCount; ++i) {
            final ScrollableRowLayout item = itemAt(i);
            n = item.childCount();
            if (index < n) return item.childAt(index);
            index -= n;
        }
        return null;
    }
}
