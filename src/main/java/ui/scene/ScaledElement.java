package ui.scene;

import app.geometry.BoundingBox;
import app.scene3.SceneNode;
import app.event.GameEvent;
import ui.scene2.NodeController;

/**
 * Scene node whose filtered bounds copy the source except for minZ.
 */
public class ScaledElement extends SceneNode {

    private EventHandler overlayHandler;

    public ScaledElement(SceneController controller, int entryId, int flags) {

        super(controller, entryId, flags);

        addFlags(2, 260);

        NodeController node = getController();

        node.setStateWithFlag(-2147483647, false);
        node.setFilterMask(15359);
    }

    @Override
    protected BoundingBox applyFilter(BoundingBox bounds, BoundingBox dest) {
        dest.copyFrom(bounds);
        dest.minZ = bounds.lerpZ(0.75F);
        return dest;
    }

    @Override
    public void onEvent(GameEvent gameEvent) {
        // Events are dropped while overlayHandler is null.
        if (overlayHandler != null) {
            overlayHandler.handle(gameEvent);
        }
    }
}
