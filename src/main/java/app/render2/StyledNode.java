package app.render2;

import app.action.BaseAction;
import app.base.Bits;
import app.geom.Transform;
import app.geometry.BoundingBox;
import app.geometry.BoundingUtils;
import app.geometry.Ray3D;
import app.geometry.Shape;
import app.geometry.Sphere3D;
import app.util.Copyable;

/**
 * Each shape exists only while its mask bit is set: 1 is the outline, 2 the border and 4 the box.
 */
public class StyledNode extends BaseAction implements Copyable{

	/** Bounding box, or null. */

	protected BoundingBox shape;

	/** Bounding sphere made from the box, or null. Tested first in measure. */

	protected Sphere3D outline;

	/** Copy of the outline, optionally transformed. Can be null. */

	protected Sphere3D border;

	public StyledNode(){
		// Caps 7 sets bits 1, 2 and 4, so all three shapes are created.
		this(7);
	}

	protected StyledNode(int caps){ setMask(caps); }
	public StyledNode(StyledNode src){ copyFrom(src); }

	private void copyFrom(StyledNode src){
		outline = (Sphere3D)Shape.mergeShapes(src.outline, outline);
		border = (Sphere3D)Shape.mergeShapes(src.border, border);
		shape = (BoundingBox)Shape.mergeShapes(src.shape, shape);
	}

	/** Creates or drops the object of one slot and updates its mask bit. */

	private Shape resolveSlot(Shape object, boolean present, int maskBit, int type){
		// Creates only when missing and drops only when present, so the mask bit changes only on a
		// real transition. An existing object is kept as it is.
		if(present)
		{ if(object == null){ object = BoundingUtils.createShape(type, 4); addMask(maskBit); } }
		else if(object != null){ removeMask(maskBit); object = null; }
		return object;
	}

	protected void attachShape(Sphere3D object, BoundingBox bounds)
				{ object.setFromBox(bounds); }

	public final BoundingBox getShape(){ return shape; }
	public final Sphere3D getBorder(){ return border; }

	/** Tests the ray against the outline first, then against the box.
	  Returns Float.MAX_VALUE when nothing is hit. */

	public float measure(Ray3D ray){
		float result = Float.MAX_VALUE;
		if(outline != null){
			result = outline.intersectRay(ray, null);
			// A sphere miss returns at once without testing the box. A sphere hit is refined by
			// the box distance when a box exists.
			if(result != Float.MAX_VALUE && shape != null)
				{ result = shape.intersectRay(ray, null); }
		}
		else if(shape != null){ result = shape.intersectRay(ray, null); }
		return result;
	}

	public void setShape(BoundingBox src){
		BoundingBox dst = shape;
		if(src == null){
			// Bit 16 decides whether a null source drops the box slot or clears the existing box
			// in place.
			if(hasMask(16)){ updateSlot(4, false); }
			else if(dst != null){ dst.clear(); }
		}
		else{
			// With bits 8 and 16 both set, a source whose outcode has bit 1 set drops the box
			// instead of being copied.
			if(
				hasMask(8)
				&& (src.getOutcode()&1) != 0
				&& hasMask(16)
			){
				updateSlot(4, false);
				return;
			}
			(dst == null ? (BoundingBox)updateSlot(4, true) : dst).copyFrom(src);
		}
	}

	/** Recreates the outline sphere from the box, or drops it when there is no box. */

	public void syncOutline(){
		if(shape == null){ updateSlot(1, false); }
		else{
			if(outline == null){ updateSlot(1, true); }
			// The outline is present here, because it was created just above when missing.
			attachShape(outline, shape);
		}
	}

	@Override
	public Object copy(){ return new StyledNode(this); }

	/**
	 * The box must be set first, because the outline is rebuilt from it.
	 */
	public void replaceShape(BoundingBox src){ setShape(src); syncOutline(); }

	/**
	 * Slot numbers equal the mask bits. Any value other than 2 or 4 selects the outline. Spheres
	 * are created with type 0 and the box with type 1.
	 */
	protected Shape updateSlot(int slot, boolean enable){
		switch(slot){
			case 2:
				border = (Sphere3D)resolveSlot(border, enable, 2, 0);
				return border;
			case 4:
				shape = (BoundingBox)resolveSlot(shape, enable, 4, 1);
				return shape;
			default:
				outline = (Sphere3D)resolveSlot(outline, enable, 1, 0);
				return outline;
		}
	}

	public void setMask(int caps){
		// Slots are touched only when the requested mask differs from the current one.
		if(getMask() != caps){
			updateSlot(1, Bits.isSet(caps, 1));
			updateSlot(2, Bits.isSet(caps, 2));
			updateSlot(4, Bits.isSet(caps, 4));
		}
	}

	public void copyOutline(Transform transform){
		if(outline == null){ if(border != null){ updateSlot(2, false); } }
		else{
			// The border mirrors the outline and the transform changes only the border, so the
			// outline stays untransformed.
			if(border == null){ updateSlot(2, true); }
			Sphere3D out = border;
			Sphere3D src = outline;
			out.centerX = src.centerX;
			out.centerY = src.centerY;
			out.centerZ = src.centerZ;
			out.radius = src.radius;
			if(transform != null){ transform.visit(out); }
		}
	}
}
