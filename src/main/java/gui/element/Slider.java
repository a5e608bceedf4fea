/*
 * A material that renders itself as a rectangle at its bounds, moved by the transform's
 * translation and drawn in its color with the given alpha. When hasStateFlags(4, 2) holds it calls
 * drawRect with width and height each reduced by one; otherwise it passes the full area to
 * applyViewRect. The ratio is only stored.
 */
package gui.element;

import app.geom.Transform;
import app.geometry.BoundingBox;
import app.graphics.DrawContext;
import app.graphics.NodeRenderer;

public class Slider extends Material implements NodeRenderer {

    private float ratio;

    public final float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    @Override
    public Object copy() {
        return new Slider(this);
    }

    @Override
    public void renderTo(DrawContext drawContext, Transform matrix, int alpha) {
        BoundingBox aabb = getBounds();
        float x = matrix.getTranslationAxis(0) + aabb.minX;
        float y = matrix.getTranslationAxis(1) + aabb.minY;
        // Size comes from the box edges: minX 10 and maxX 50 give width 40, passed as 39 in the
        // drawRect branch.
        float width = aabb.maxX - aabb.minX;
        float height = aabb.maxY - aabb.minY;
        drawContext.setColor(getColor(), alpha);
        if (hasStateFlags(4, 2)) {
            drawContext.drawRect(x, y, width - 1, height - 1);
        } else {
            drawContext.applyViewRect(x, y, width, height);
        }
    }

    public Slider(ImageLoaderBase loader, int type, int drawCh, int skipCh) {
        super(loader, type, drawCh, skipCh);
        setStateFlags(2, 256);
    }

    protected Slider(Slider source) {
        super(source);
    }

}
