/*
 * Collects vertices in pairs into a float array, uploads them to a material's vertex content when
 * flag bit 1 is set, and draws them. setMode must run before putVertex, because it creates the
 * content, sizes the array through resize and sets the stride.
 */
package app.render;

import app.util.ArrayUtil;
import app.geom.Transform;
import app.geometry.AxisBox;
import app.geometry.BoundingBox;
import app.geometry.Ray3D;

/**
 * A batch of vertex pairs written into a float buffer and uploaded to its
 * vertex buffer.
 */
public class MeshBatch extends ElementBase {

	protected float[] data;
	protected int usedLength;
	private short lastMode = -1;
	private int componentCount;
	protected short stride;
	
	public MeshBatch(RenderPipeline pipeline, int kind) {
		super(pipeline, 1);
		// define component count
		componentCount = (kind & 0x40) == 0 ? 2 : 3;
	}

	/** Copy constructor */
	public MeshBatch(MeshBatch src) {
		super(src);

		this.lastMode = src.lastMode;
		this.componentCount = src.componentCount;
		data = ArrayUtil.copyFloats(src.data, data);
		// The copy keeps the source values but starts writing at zero, so it counts no vertices
		// until putVertex runs.
		usedLength = 0;
		stride = src.stride;
	}

	@Override
	public Object copy() {
		return new MeshBatch(this);
	}

	public void markDirty() {
		usedLength = 0;
		// mark data for upload
		flags |= 1;
	}

	public final void setMode(int newType) {
		if(newType != lastMode) {
			this.lastMode = (short)newType;
			if(newType == 0)
				setContent(null);
			else {
				setContent(owner.createMaterial(64));
				rebuild(newType);
				if(!content.isDynamic())
					content.setInterleaved();
			}
			// update buffer lengths
			resize();
		}
		// update graphics
		markDirty();
	}

	public final void putVertex(float x, float y, float z, float u, float v, float w) {
		float[] vbuf = this.data;
		int stride = this.stride;
		int off = this.usedLength;
		int nextOffset = off + stride;
		vbuf[off + 0] = x;
		vbuf[off + 1] = y;
		// The second vertex sits one stride after the first. With stride 2 and usedLength 4, x and
		// y go to 4 and 5, u and v go to 6 and 7, and usedLength becomes 8.
		vbuf[nextOffset + 0] = u;
		vbuf[nextOffset + 1] = v;
		if(componentCount == 3) {
			vbuf[off + 2] = z;
			vbuf[nextOffset + 2] = w;
		}
		// two vertices written
		this.usedLength = nextOffset + stride;
	}

	public void draw(BoundingBox agg) {
		int count = getCount();
		if(count > 0) {
			int comps = getComponents();
			agg.setEmpty();
			agg.addPoints(null, data, 0, count, comps, stride);
		} else {
			agg.clear();
		}
	}

	protected void rebuild(int type) {
		content.clearData();

	    int vertexOffset = stepFor(type);
	    content.addAttribute(1, owner.createVertexArray(1, 4, componentCount, vertexOffset, getName()));
	}

	public void render(Renderer3D state, Transform anim, int derivedFlags) {
		int calcLim = usedLength / stride;
		// upload model data if necessary
		if((flags & 1) != 0) {
			// With nothing written, upload is skipped and bit 1 stays set for the next render.
			if(calcLim > 0) {
				content.setData(0, data, 0, calcLim);            
				flags &= ~1;
			}
		}
		// flush group
		this.getGroup().render(state, derivedFlags);
		// update info
		state.setTransform(anim);
		state.applyState(content);
		// draw
		state.drawElements(typeCode, null, null);
	}

	/** the number of floats needed for the given mode */
	protected final int sizeFor(int quant) {
		return stepFor(quant) * getComponents();
	}
    
	/** the number of float values needed for each vertex. */
	protected final int getComponents()
	{
		return componentCount;
	}

	protected final int getCount() {
		return usedLength / stride;
	}

	protected final int halve(int quant) {
		return quant / 2;
	}

	protected final int stepFor(int quant) {
		if(typeCode == 1) {
			// With typeCode 1 the quantity doubles, otherwise it grows by one. For example, mode 3
			// gives 6 or 4, which sizeFor multiplies by the component count.
			quant <<= 1;
		} else {
			++quant;
		}

		return quant;
	}

    protected void resize()
	{
		stride = (short)getComponents();
	    int newSize = sizeFor(lastMode);
		// An array of the needed length is kept, so its old values survive a mode change of equal
		// size.
		if(newSize == 0)
			this.data = null;
		else {
			float[] oldData = this.data;
			if(oldData == null || oldData.length != newSize)
			{
				this.data = new float[newSize];
			}
		}
	}

	public float sample(Ray3D ray) {
		int count = halve(usedLength / stride);

		int comps = getComponents();

		float hit = AxisBox.minDistance(data, count, comps, stride, ray);
		return hit;
	}

}
