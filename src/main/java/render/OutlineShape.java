/*
 * Draws a shape's bounds as a rectangle outline held in a PolylineShape, whose render group
 * follows the shape's style. Picking counts a hit when flag 256 of group 2 is set, or when the
 * outline's sample for the ray is under the pick tolerance. The constructor clears that flag
 * first.
 */
package render;

import app.geometry.BoundingBox;
import app.geometry.Ray3D;
import app.geom.Transform;
import app.graphics.DrawContext;
import app.graphics.GraphicsUtil;
import app.render.ElementBase;
import app.render.ParentElement;
import app.render.RenderPipeline;
import app.render.Renderer3D;
import app.render2.RenderUtil;
import app.util.FilteredBuffer;
import app.vecmath.Vector3;

public class OutlineShape extends AbstractShape {
	private PolylineShape outline;

	public OutlineShape(RenderPipeline pipeline, int type, int size, int flags) {
		super(pipeline, type, size, flags);
		this.clearFlag(2, 256);
		this.outline = pipeline.createDrawSource(4,
				DrawFlags.buildFlagsBase(flags, false));
		this.outline.setGroup(pipeline.selectBuffer(flags));
	}

	protected void applyStyle(int style) {
		super.applyStyle(style);
		ParentElement group = ((RenderPipeline)this.getScene())
				.selectBuffer(GraphicsUtil.mergeFlags(this.getFlags(4), style));
		this.outline.setGroup(group);
	}

	public ElementBase getElement() {
		return this.outline;
	}

	public void renderEffects(Ray3D ray, float depth, FilteredBuffer buffer) {
		if(this.hasFlags(2, 256) || this.outline.sample(ray) < this.getPickTolerance()) {
			RenderUtil.renderWithOffset(this, Vector3.UNIT_Z,
					depth, buffer, 0);
		}
	}

	protected void applyBounds(BoundingBox bounds) {
		// Each bounds change marks the outline dirty and appends one rectangle from the min corner
		// to the max corner.
		this.outline.markDirty();
		this.outline.drawRect(bounds.minX, bounds.minY, bounds.maxX, bounds.maxY);
	}

	public Object copy() {
		return new OutlineShape(this);
	}

	protected OutlineShape(OutlineShape other) {
		super(other);
		this.outline = (PolylineShape)other.outline.copy();
	}

    public void renderTo(DrawContext context, Transform transform, int alpha) {
		Renderer3D renderer = (Renderer3D)context;
		renderer.setColor(this.getColor(), alpha);
		this.outline.render(renderer, transform, alpha);
	}

	protected void onDestroy() {
		super.onDestroy();
		this.outline.destroy();
	}
}
