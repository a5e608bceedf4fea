/*
 * Caches a layer's own rendering in a SpriteMesh and draws the cached mesh each frame. The mesh is
 * marked for rebuild at construction and on each size change.
 */
package render;

import app.geom.Transform;
import app.geom.Transforms;
import app.graphics.DrawContext;
import app.render.RenderPipeline;
import app.render.Renderer3D;

import gui.element.LayerBase;
import gui.element.PostEffect;

public class StrokeLayer extends LayerBase {
	private SpriteMesh mesh;

    public StrokeLayer(RenderPipeline pipeline, int type, int size, int flags) {
		super(pipeline, type, size, flags);
		// Starts dirty so the first render builds the mesh.
		setFlag(3, 2);
		this.mesh = pipeline.createSampler(0,
				DrawFlags.buildFlagsPadded(flags, true));
		mesh.setGroup(pipeline.createBuffer(flags));
	}

	protected void onSizeChanged(int size) {
		super.onSizeChanged(size);
		this.setFlag(3, 2);
	}

    public void renderTo(DrawContext context, Transform transform, int alpha) {
		Renderer3D renderer = (Renderer3D)context;
		// rebuild the cached mesh when the content is marked dirty
		if(hasFlags(3, 2)) {
			clearFlag(3, 2);
			PostEffect effect = renderer.getPostEffect();
			renderer.setPostEffect(this.mesh);
			this.mesh.resetBuffers();
			// Captured at identity and alpha 255; the caller's transform and alpha are applied
			// when the mesh is drawn below.
			super.renderTo(renderer, Transforms.IDENTITY, 255);
			renderer.setPostEffect(effect);
			if(!hasFlags(4, 4)) {
				// Skipped when bit 4 of flag group 4 is set; otherwise the mesh follows the
				// scene's flip state.
				this.mesh.flipAxis(getScene().isFlipped());
			}
		}

		renderer.setColor(getColor(), alpha);
		this.mesh.drawBatch(renderer, transform, alpha);
	}

    protected void onDestroy() {
		super.onDestroy();
		if(this.mesh != null) {
			this.mesh.destroy();
		}

	}
}
