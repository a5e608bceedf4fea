/*
 * Fills a shape's bounds with a single quad in a SpriteMesh, rebuilt from scratch on each bounds
 * change. The mesh's render group follows the shape's style.
 */
package render;

import app.geometry.BoundingBox;
import app.geom.Transform;
import app.graphics.DrawContext;
import app.graphics.GraphicsUtil;
import app.render.ElementBase;
import app.render.ParentElement;
import app.render.RenderPipeline;
import app.render.Renderer3D;

public class QuadShape extends AbstractShape {
	private SpriteMesh mesh;

	public QuadShape(RenderPipeline pipeline, int type, int size, int flags) {
		super(pipeline, type, size, flags);
		this.mesh = pipeline.createSampler(1,
				DrawFlags.buildFlagsPadded(flags, false) & -17);
		this.mesh.setGroup(pipeline.selectBuffer(flags));
	}

	protected void applyStyle(int style) {
		super.applyStyle(style);
		ParentElement group = ((RenderPipeline)this.getScene())
				.selectBuffer(GraphicsUtil.mergeFlags(this.getFlags(4), style));
		this.mesh.setGroup(group);
	}

	public ElementBase getElement() {
		return this.mesh;
	}

	protected void applyBounds(BoundingBox bounds) {
		// Resetting first keeps exactly one quad in the mesh and clears the strip join state, so
		// the new quad is not joined to the old one.
		this.mesh.resetBuffers();
		this.mesh.addQuad(bounds.minX, bounds.minY, bounds.maxX, bounds.maxY);
	}

	public Object copy() {
		return new QuadShape(this);
	}

	protected QuadShape(QuadShape other) {
		super(other);
		this.mesh = (SpriteMesh)other.mesh.copy();
	}

    public void renderTo(DrawContext context, Transform transform, int alpha) {
		Renderer3D renderer = (Renderer3D)context;
		renderer.setColor(this.getColor(), alpha);
		this.mesh.drawBatch(renderer, transform, alpha);
	}

	protected void onDestroy() {
		super.onDestroy();
		this.mesh.destroy();
	}
}
