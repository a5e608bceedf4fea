/*
 * Mirrors a shape's geometry as lines in a PolylineShape: setLine clears, then draws one segment,
 * and computeBounds draws the bounds into it. The line group follows the style. Picking uses the
 * outline's sample against the pick tolerance unless flag 256 of group 2 forces a hit. Copies get
 * their own outline, and destroy frees it.
 */
package render;

import app.geometry.BoundingBox;
import app.geometry.Ray3D;
import app.geom.Transform;
import app.graphics.DrawContext;
import app.graphics.GraphicsUtil;
import app.render.ElementBase;
import app.render.ElementHolder;
import app.render.ParentElement;
import app.render.RenderPipeline;
import app.render.Renderer3D;
import app.render2.RenderUtil;
import app.util.FilteredBuffer;
import app.vecmath.Vector3;

import gui.element.ShapeElement;

public class StrokedShape extends ShapeElement implements ElementHolder {
	private PolylineShape outlineShape;

	public StrokedShape(RenderPipeline pipeline, int type, int size, int flags) {
		super(pipeline, type, size, flags);
		this.outlineShape = pipeline.createDrawSource(1,
				DrawFlags.buildFlagsBase(flags, false));
		this.outlineShape.setGroup(pipeline.selectBuffer(flags));
	}

	protected void applyStyle(int style) {
		super.applyStyle(style);
		ParentElement group = ((RenderPipeline)this.getScene())
				.selectBuffer(GraphicsUtil.mergeFlags(this.getFlags(4), style));
		this.outlineShape.setGroup(group);
	}

	public ElementBase getElement() {
		return this.outlineShape;
	}

	public void renderEffects(Ray3D ray, float depth, FilteredBuffer buffer) {
		if(this.hasFlags(2, 256)
				|| this.outlineShape.sample(ray) < this.getPickTolerance()) {
			RenderUtil.renderWithOffset(this, Vector3.UNIT_Z,
					depth, buffer, 0);
		}
	}

	public void clearShape() {
		super.clearShape();
		this.outlineShape.markDirty();
	}

	protected BoundingBox computeBounds(BoundingBox current, BoundingBox bounds) {
		this.outlineShape.draw(bounds);
		// Returns bounds as given; current is not used.
		return bounds;
	}

	public void setLine(float x1, float y1, float x2, float y2) {
		// Clearing first marks the outline dirty before the new segment is drawn.
		this.clearShape();
		super.setLine(x1, y1, x2, y2);
		this.outlineShape.drawLine(x1, y1, x2, y2);
	}

	public Object copy() {
		return new StrokedShape(this);
	}

    public void renderTo(DrawContext context, Transform transform, int alpha) {
		Renderer3D renderer = (Renderer3D)context;
		renderer.setColor(this.getColor(), alpha);
		this.outlineShape.render(renderer, transform, alpha);
	}

	protected void onDestroy() {
		super.onDestroy();
		this.outlineShape.destroy();
	}

	public StrokedShape(StrokedShape other) {
		super(other);
		// Takes a copy of the other outline rather than sharing it, since onDestroy destroys the
		// outline each shape holds.
		this.outlineShape = (PolylineShape)other.outlineShape.copy();
	}
}
