/*
 * A scene node that ignores events, filters its bounds so that depth starts at the source's center
 * Z, and can make a scene's controller the root of its own controller.
 */
package ui.scene;

import app.geometry.BoundingBox;
import app.scene3.GameObject;
import app.scene3.SceneNode;
import app.event.GameEvent;
import ui.scene2.Animator;

public class PlainElement extends SceneNode {

    public PlainElement(SceneController controller, int entryId, int flags) {

        super(controller, entryId, flags);

        addFlags(2, 260);

        ui.scene2.SceneNode node = getController();

        node.setStateWithFlag(-2147483647, false);
        node.setRenderFlags(15359);
    }

    @Override
    protected BoundingBox applyFilter(BoundingBox bounds, BoundingBox dest) {
        dest.copyFrom(bounds);
        // Only minZ changes: it moves up to the source's center Z, so only the part from there to
        // maxZ remains, and every other bound is copied unchanged.
        dest.minZ = bounds.getCenterZ();
        return dest;
    }

    /**
     * Final and empty, so events sent here are dropped and subclasses cannot change that.
     */
    @Override
    public final void dispatch(GameEvent gameEvent) {

    }

    public void applySceneState(GameObject scene) {
        // The scene's controller must be an Animator or the cast throws; it becomes the root of
        // this node's controller.
        Animator handler = (Animator)scene.peekController();
        ui.scene2.SceneNode node = peekController();
        node.setRoot(handler);
    }
}
