/*
 * Renders text through a cached SpriteMesh that uses the font's image as its texture. Glyphs are
 * drawn once into the mesh, then the mesh is drawn each frame with the current transform and
 * alpha. It is rebuilt when layout marks it dirty or the font image changes. Mesh capacity tracks
 * the character capacity times the renderer's char factor. Children must be compatible
 * ElementHolder nodes.
 */
package render;

import app.geometry.BoundingBox;
import app.geom.Transform;
import app.geom.Transforms;
import app.graphics.DrawContext;
import app.render.ElementBase;
import app.render.ElementHolder;
import app.render.RenderPipeline;
import app.render.Renderer3D;
import app.scene3.GameObject;
import app.scene3.SceneNode;

import font.render.BitmapGlyph;
import font.render.Color;

import gui.element.PostEffect;
import gui.element.TextElement;
import gui.element.Texture;

public class TexturedLayer extends TextElement
		implements ElementHolder {
	private SpriteMesh mesh;

	public TexturedLayer(RenderPipeline pipeline, int type, int size, int flags) {
		super(pipeline, type, size, flags);
		// The value 10 includes bit 2, so the first render rebuilds the mesh.
		this.setFlag(3, 10);
		this.mesh = pipeline.createSampler(0,
				DrawFlags.buildFlagsPadded(flags, true));
		this.mesh.setGroup(pipeline.createBuffer(flags));
	}

	public final ElementBase getElement() {
		return this.mesh;
	}

	protected BoundingBox layoutText(BoundingBox area, BoundingBox bounds) {
		BoundingBox result = super.layoutText(area, bounds);
		// Any layout change invalidates the cached glyph quads.
		this.setFlag(3, 2);
		return result;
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
		return new TexturedLayer(this);
	}

	protected void allocateChars(int count) {
		super.allocateChars(count);
		this.updateMeshSize();
	}

	protected void updateMeshSize() {
		int size = this.getCharCapacity();
		if(this.renderer != null) {
			// Capacity is scaled when a renderer is attached: 20 characters with a factor of 2
			// reserve 40.
			size *= this.renderer.getCharFactor();
		}

		// The mesh is resized only on change, so repeated calls with the same size leave it alone.
		if(size != this.mesh.getHandle()) {
			this.mesh.setHandle(size);
		}

	}

	public void attachTo(Color color) {
		super.attachTo(color);
		// Only a non-null color attaches the font image; the resize below runs either way.
		if(color != null) {
			Texture texture = ((BitmapGlyph)this.renderer.getGlyph())
					.getFontImage();
			if(texture != null) {
				this.mesh.attachTo(texture);
			}

			if(color.isSmooth()) {
				this.mesh.enableExtraComponent();
			}
		}

		this.updateMeshSize();
	}

	public void propagateVisitor(GameObject object) {
		super.propagateVisitor(object);
		this.mesh.updateContentState(object != null && this.hasFlag(1024));
	}

	public void setVisible(boolean visible) {
		super.setVisible(visible);
		this.mesh.updateContentState(visible);
	}

    public void renderTo(DrawContext context, Transform transform, int alpha) {
		// Nothing is drawn until glyph indices exist.
		if(this.glyphIndices != null) {
			Renderer3D renderer = (Renderer3D)context;
			Texture texture = ((BitmapGlyph)this.renderer.getGlyph()).getFontImage();
			boolean dirty = this.hasFlags(3, 2);
			// A different font image forces a rebuild even when the dirty flag is clear.
			if(this.mesh.getOwner() != texture) {
				this.mesh.attachTo(texture);
				dirty = true;
			}

			if(dirty) {
				this.clearFlag(3, 2);
				PostEffect effect = renderer.getPostEffect();
				renderer.setPostEffect(this.mesh);
				this.mesh.resetBuffers();
				// Draws the glyphs into the mesh at identity and alpha 255; the real transform and
				// alpha are applied at drawBatch.
				super.renderTo(renderer, Transforms.IDENTITY, 255);
				renderer.setPostEffect(effect);
				if(!this.hasFlags(4, 4)) {
					this.mesh.flipAxis(this.getScene().isFlipped());
				}
			}

			renderer.setColor(this.getColor(), alpha);
			this.mesh.drawBatch(renderer, transform, alpha);
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		if(this.mesh != null) {
			this.mesh.destroy();
		}

	}

	public TexturedLayer(TexturedLayer other) {
		super(other);
		this.mesh = (SpriteMesh)other.mesh.copy();
	}
}
