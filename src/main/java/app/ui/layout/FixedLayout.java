/*
 * Ignores the incoming bounds and answers every filter with one stored box, which is set in two
 * dimensions through setFlat.
 */
package app.ui.layout;

import app.geometry.BoundingBox;
import app.scene3.SceneNode;
import app.scene3.Stage;

public class FixedLayout extends SceneNode {
    private final BoundingBox fixedBounds;

    public FixedLayout(Stage stage, int classId, int typeId) {
        super(stage, classId, typeId);
        fixedBounds = new BoundingBox();
        setGroupFlags(2, 4);
    }

    @Override
    protected BoundingBox applyFilter(BoundingBox inputBounds, BoundingBox outputBounds) {
        // The stored box itself is returned, not outputBounds, so a caller that edits the result
        // edits this layout's bounds.
        return fixedBounds;
    }

    public void setFixedBounds(float minX, float minY, float maxX, float maxY) {
        fixedBounds.setFlat(minX, minY, maxX, maxY);
    }
}
