/*
 * Placement tool that claims data slot 1 of the engine's current surface after the base class
 * accepts a placement, and frees that slot after a successful removal. The claimed layer is kept
 * in selectedLayer, so removal clears that same layer even if the current surface has changed.
 */
package ads;

import app.consent.ActorBase;
import app.game.GameContext;
import app.consent.PointerEvent;
import app.game.GameScene;
import app.graphics.Layer;
import app.view.ViewPair;

public abstract class SelectionTool extends ActorBase {
    private ViewPair selection;
    private Layer selectedLayer;

    public SelectionTool(GameContext context, int typeId, int flags, float factor) {
        super(context, typeId, flags, factor);
    }

    @Override
    protected boolean tryPlace(GameScene gameScene, PointerEvent pointerEvent) {
        ViewPair viewPair;
        if (super.tryPlace(gameScene, pointerEvent)) {
            Layer layer = gameScene.getEngine().getCurrentSurface();
            // The slot is taken only when it is empty or already holds this tool's own selection,
            // so a layer claimed by another ViewPair is left alone.
            if (layer != null && ((viewPair = (ViewPair)layer.getData(1)) == null || viewPair == selection)) {
                selectedLayer = layer;
                layer.setData(1, selection);
            }
            // Placement reports success even when no layer was claimed.
            return true;
        }

        return false;
    }

    @Override
    protected boolean tryRemove(GameScene gameScene, PointerEvent pointerEvent) {
        if (super.tryRemove(gameScene, pointerEvent)) {
            Layer layer = selectedLayer;
            if (layer != null) {
                layer.setData(1, null);
                selectedLayer = null;
            }
            return true;
        }
        return false;
    }
}
