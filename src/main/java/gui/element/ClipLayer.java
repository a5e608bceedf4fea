/*
 * A layer that paints nothing itself and only supplies a clip region built from its viewport
 * rectangle. The viewport is read and written through data slot 0, and createClipRegion turns it
 * into a flat box only while flag 32 is set.
 */
package gui.element;

import app.geometry.BoundingBox;
import app.geometry.Rect2D;
import app.geometry.Shape3D;
import app.graphics.DrawContext;
import app.graphics.Entity;
import app.graphics.Layer;
import app.scene3.SceneNode;

public class ClipLayer extends Layer {

    private BoundingBox clipBounds = new BoundingBox();
    private final Rect2D viewport = new Rect2D();

    protected Shape3D createClipRegion(
            DrawContext drawContext, SceneNode node, int transform) {
        Rect2D dst = getViewport();
        BoundingBox r = clipBounds;
        // Without the flag the method returns null. The same clipBounds object is filled on every
        // call, so a box kept from one call changes on the next.
        if (hasFlags(32)) {
            int dstLeft = dst.left;
            int dstTop = dst.top;
            // Right and bottom are edge plus size: left 10 with width 20 gives right 30.
            int dstRight = dstLeft + dst.width;
            int dstBottom = dstTop + dst.height;
            r.setFlat(dstLeft, dstTop, dstRight, dstBottom);
        } else {
            r = null;
        }
        return r;
    }

    /** The screen rectangle drawing is clipped to. */
    public final Rect2D getViewport() {
        return viewport;
    }

    /** A clip layer has no content of its own to paint. */
    @Override
    public void paint() {
    }

    /** Data slot 0 is the viewport. */
    @Override
    public Object getData(int state) {
        return state == 0 ? viewport : null;
    }

    @Override
    public void setData(int state, Object data) {
        if (state == 0) {
            // The final viewport field is never replaced: the argument's values go through
            // copyFrom, and a non-Rect2D argument throws ClassCastException.
            viewport.copyFrom((Rect2D) data);
        }
    }

    protected ClipLayer(Entity source) {
        super(source);
        addFlags(96);
    }

}
