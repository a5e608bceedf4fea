package app.ui.layout;

import app.scene3.SceneNode;
import app.scene3.Stage;

public abstract class AbstractLayout extends SceneNode {

    /** The alignment code of the layout, three bits an axis as AlignmentUtil reads them. */
    private int alignment;

    public AbstractLayout(Stage stage, int classId, int typeId) {
        super(stage, classId, typeId);
    }

    /**
     * How the layout aligns on each axis: 1 at the minimum, 2 at the maximum, 4 centred.
     */
    public final void setAxisModes(int x, int y, int z) {
        alignment = x | y << 3 | z << 6;
    }

    /**
     * Every layout reports node kind 4.
     */
    @Override
    protected int getNodeKind() {
        return 4;
    }
}
