/*
 * A drawable shape whose geometry lives in a SpriteMesh node it owns. The constructors create or
 * copy that node, and setters forward texture, visibility and scene activity to it. Rendering,
 * bounds and hit testing are delegated to the node. drawPrimitive is the per-call update path: it
 * shifts the mesh by the text writer's position change between the last and current index, and
 * remaps the mesh's vertices when the target bounds change. The node is destroyed when setNode
 * replaces it and when the element is destroyed.
 */
package render;

import app.geometry.BoundingBox;
import app.geometry.Rectangle;
import app.geometry.Ray3D;
import app.geom.Transform;
import app.graphics.DrawContext;
import app.render.ElementBase;
import app.render.ElementHolder;
import app.render.Renderer3D;
import app.render.RenderPipeline;
import app.render2.RenderUtil;
import app.scene3.GameObject;
import app.scene3.SceneNode;
import app.util.FilteredBuffer;
import app.vecmath.Vector3;
import gui.element.AbstractShape;
import gui.element.TextWriter;
import gui.element.Texture;

public class TransformElement extends AbstractShape implements ElementHolder {

	private static final Rectangle spareRectA = new Rectangle();
	private static final Rectangle spareRectB = new Rectangle();
	
	/**
	 * The owned mesh that drawing, bounds and hit calls go through; setNode destroys the previous
	 * one before storing a new one.
	 */
	private SpriteMesh node;
	/**
	 * Counts drawPrimitive calls; zero marks the first call, which measures from writer index 0
	 * and skips the bounds remap.
	 */
	private int updateCount;
	
	public TransformElement (RenderPipeline context, int flags) {
		super(context, flags);
		
		// The node is built from the element's own flags, and a buffer created from those flags
		// becomes its group.
		SpriteMesh node = context.createSampler(0, DrawFlags.buildFlagsPadded(flags, false));
		setNode(node);
		node.setGroup(context.createBuffer(flags));
		
		shapeRect.reset();
		addFlags(3, 14);
		
		// Bit 0x40 of the flags turns on exact hit testing; see setHitTestExact.
		setHitTestExact((flags & 0x40) != 0);
	}
	
	public TransformElement(TransformElement c) {
		super(c);
		
		// The copy gets its own copy of the source's mesh, so the two elements never share one
		// node.
		setNode((SpriteMesh) c.node.copy());
	}
	
	@Override
	public void setName(String s) {
		super.setName(s);
	}

	@Override
	public final ElementBase getElement() {
		return node;
	}

	@Override
	public void renderEffects(Ray3D ray, float factor, FilteredBuffer buffer) {
		// without exact hit testing the whole element counts as hit
		if (hasFlags(0x0002, 0x0100)) {
			RenderUtil.renderWithOffset(this, Vector3.UNIT_Z, factor, buffer, 0);
		} else {
			// With exact testing the mesh computes the ray's distance; Float.MAX_VALUE means the
			// ray missed, and nothing is rendered.
			float distance = node.computeExtent(ray);
			if (distance != Float.MAX_VALUE) {
				RenderUtil.renderWithOffset(this, Vector3.UNIT_Z, distance, buffer, 0);
			}
		}
	}
	
	@Override
	protected BoundingBox applyFilter(BoundingBox source, BoundingBox dest) {
		// An invalid shape rectangle yields null instead of a filtered box.
		if (!shapeRect.isValid()) {
			return null;
		}
		return super.applyFilter(source, dest);
	}

	@Override
	public boolean acceptsChild(SceneNode child) {
		// A child is accepted only if the base class allows it, it holds an element, and
		// ElementBase.areCompatible approves the pair; any other child is refused.
		if (!super.acceptsChild(child)) {
			return false;
		}
		if (child instanceof ElementHolder) {
			if (!ElementBase.areCompatible(this, (ElementHolder)child)) {
				return false;
			}
			return true;
		}
		return false;
	}
	
	@Override
	protected void applyBounds(BoundingBox bounds) {
		// Vertices are transformed unless flag 0x0004 in group 2 is set while the state count is
		// zero.
		if (!hasFlags(0x0002, 0x0004) || getStateCount() != 0) {
			node.transformVertices(bounds);
		}
	}

	@Override
	public Object copy() {
		return new TransformElement(this);
	}
	
	@Override
	protected void setTexture(Texture texture) {
		super.setTexture(texture);
		node.attachTo(texture);
		addFlags(3, 2);
	}
	
	protected void setHitTestExact(boolean exact) {
		// The flag stores the inverse: set means non-exact, and renderEffects reads it to skip the
		// ray test.
		setFlag(0x0002, 0x0100, !exact);
	}

	protected void setNode(SpriteMesh node) {
		if (this.node != null) {
			this.node.destroy();
		}
		this.node = node;
	}

	@Override
	public void propagateVisitor(GameObject scene) {
		super.propagateVisitor(scene);
		// The mesh is active only while attached to a scene and flag 1024 is set.
		node.setActive(scene != null && hasFlag(1024));
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		node.setActive(visible);
	}
	
	@Override
	public void drawPrimitive(int index, int state, float left, float top, float right, float bottom, float extraA, float extraB) {
		TextWriter writer = getWriter();
		
		// On the first call (updateCount 0) the translation is measured from writer index 0, and
		// the rectangle remap is skipped.
		boolean reset = updateCount == 0;
		
		if (writer != null && (index != lastIndex || reset)) {
			
			int offset = getOffset();
			// Example: offset 4, lastIndex 2 and index 5 give startIndex 6 and endIndex 9, so the
			// mesh moves by the writer's position change between those two indices.
			int startIndex = reset ? 0 : (lastIndex + offset);
			int endIndex = offset + index;

			Texture texture = getTexture();
			
			float xStart = writer.getX(startIndex);
			float yStart = writer.getY(startIndex);
			float xEnd = writer.getX(endIndex);
			float yEnd = writer.getY(endIndex);
			
			float xDiff = xEnd - xStart;
			float yDiff = yEnd - yStart;
			
			if (xDiff != 0 || yDiff != 0) {
				
				// In UV mode 1 the shift is divided by the texture size, turning pixels into
				// texture-space units: 32 pixels on a 128-wide texture becomes 0.25.
				if (writer.getUvMode() == 1) {
					xDiff /= texture.getWidth();
					yDiff /= texture.getHeight();
				}
				
				node.translate(xDiff, yDiff);
			}
			
			if (!reset) {
				// When the new bounds differ from shapeRect, the mesh's vertices are mapped from
				// the old rectangle onto the new one; releasePooled(2) hands back both pooled
				// rectangles together.
				if (!shapeRect.equalsBounds(left, top, right, bottom)) {
					Rectangle rectA = Rectangle.obtain();
					Rectangle rectB = Rectangle.obtain();
					rectA.set(shapeRect);
					rectB.setBounds(left, top, right, bottom);
					node.mapVertices(rectA, rectB);
					Rectangle.releasePooled(2);
				}
			}
		}
		
		// State, counter and last index are updated on every call, even when there is no writer or
		// the index is unchanged.
		setState(state);
		updateCount++;
		lastIndex = (short)index;
	}
	
	@Override
	public void renderTo(DrawContext context, Transform transform, int flags) {
		// The context must be a Renderer3D or the cast throws; the element's color is set before
		// the mesh draws.
		Renderer3D renderer3d = (Renderer3D)context;
		renderer3d.setColor(getColor(), flags);
		
		node.drawBatch(renderer3d, transform, flags);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		node.destroy();
	}
}
