package app.ui.layout;

import app.scene3.SceneNode;
import app.scene3.Stage;

public abstract class AbstractLayout extends SceneNode {

    public AbstractLayout(Stage stage, int classId, int typeId) {
        super(stage, classId, typeId);
    }

    /**
     * Every subclass reports layout type 4.
     */
    @Override
    protected int getLayoutType() {
        return 4;
    }
}
