/*
 * A scene node set up like PlainElement. Its filtered bounds start partway along Z, and its events
 * go to an optional overlay handler.
 */
package ui.scene;

import app.geometry.BoundingBox;
import app.scene3.SceneNode;
import app.event.GameEvent;
import event.GameEventListener;

public class ScaledElement extends SceneNode {

    private GameEventListener overlayHandler;

    public ScaledElement(SceneController controller, int entryId, int flags) {

        super(controller, entryId, flags);

        addFlags(2, 260);

        ui.scene2.SceneNode node = getController();

        node.setStateWithFlag(-2147483647, false);
        node.setRenderFlags(15359);
    }

    @Override
    protected BoundingBox applyFilter(BoundingBox bounds, BoundingBox dest) {
        dest.copyFrom(bounds);
        // minZ becomes the source box's Z interpolated at 0.75, while X, Y and maxZ are copied
        // unchanged.
        dest.minZ = bounds.lerpZ(0.75F);
        return dest;
    }

    @Override
    public void dispatch(GameEvent gameEvent) {
        // With no handler set, the event is dropped.
        if (overlayHandler != null) {
            overlayHandler.handleEvent(gameEvent);
        }
    }
}
