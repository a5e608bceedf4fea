/*
 * Draws a sprite once into a cached SpriteMesh and then draws that mesh each frame. The mesh is
 * rebuilt only when bit 2 of flag group 3 is set, which setTexture does. Children are limited to
 * compatible ElementHolder nodes, copies get their own mesh, and destroy releases it.
 */
package render;

import app.geom.Transform;
import app.geom.Transforms;
import app.graphics.DrawContext;
import app.render.ElementBase;
import app.render.ElementHolder;
import app.render.RenderPipeline;
import app.render.Renderer3D;
import app.scene3.GameObject;
import app.scene3.SceneNode;

import gui.element.PostEffect;
import gui.element.Sprite;
import gui.element.Texture;

public class MaskedLayer extends Sprite implements ElementHolder {
	private final SpriteMesh mask;

	public MaskedLayer(RenderPipeline pipeline, int type, int size, int flags) {
		super(pipeline, type, size, flags);
		this.mask = pipeline.createSampler(1,
				DrawFlags.buildFlagsPadded(flags, true));
		this.mask.setGroup(pipeline.createBuffer(flags));
		// The value 11 includes bit 2, the bit renderTo checks, so the first render builds the
		// mask.
		this.setFlag(3, 11);
	}

    public final ElementBase getElement() {
		return this.mask;
	}

	public boolean acceptsChild(SceneNode node) {
		if(!super.acceptsChild(node)) {
			return false;
		} else if(!(node instanceof ElementHolder)) {
			return false;
		} else if(!ElementBase.areCompatible(this, (ElementHolder)node)) {
			return false;
		} else {
			return true;
		}
	}

	public Object copy() {
		return new MaskedLayer(this);
	}

	public MaskedLayer(MaskedLayer other) {
		super(other);
		this.mask = (SpriteMesh)other.mask.copy();
	}

	protected void setTexture(Texture texture) {
		super.setTexture(texture);
		this.setFlag(3, 2);
	}

	public void propagateVisitor(GameObject object) {
		super.propagateVisitor(object);
		// Content is on only while a non-null object is passed and flag 1024 is set.
		this.mask.updateContentState(object != null && this.hasFlag(1024));
	}

	public void setVisible(boolean visible) {
		super.setVisible(visible);
		this.mask.updateContentState(visible);
	}

    public void renderTo(DrawContext context, Transform transform, int alpha) {
		Renderer3D renderer = (Renderer3D)context;
		if(this.hasFlags(3, 2)) {
			this.clearFlag(3, 2);
			PostEffect effect = renderer.getPostEffect();
			renderer.setPostEffect(this.mask);
			this.mask.resetBuffers();
			// An identity transform and alpha 255 capture the geometry in local space at full
			// opacity; the caller's transform and alpha are applied by drawBatch below.
			super.renderTo(renderer, Transforms.IDENTITY, 255);
			// Restores the previous post effect so that output after the capture is no longer sent
			// to the mask.
			renderer.setPostEffect(effect);
			if(!this.hasFlags(4, 4)) {
				this.mask.flipAxis(this.getScene().isFlipped());
			}
		}

		renderer.setColor(this.getColor(), alpha);
		this.mask.drawBatch(renderer, transform, alpha);
	}

	protected void onDestroy() {
		super.onDestroy();
		this.mask.destroy();
	}
}
