/*
 * Static helpers for renderable nodes. They measure the children of an EntityList by bounding-box
 * extent along an axis, and set a node's box from corners, a rectangle or a flat span through a
 * pooled BoundingBox that is released right after. They render a child with a ray transformed
 * through a pool of sixteen rays and one shared matrix, and hand a visible node to a buffer. All
 * methods share the static fields depth, pool, matrixStack and scratch, so nested renderChild
 * calls depend on depth being restored on return.
 */
package app.render2;

import app.collection.EntityList;
import app.geom.BaseTransform;
import app.geom.Matrix4;
import app.geom.Transform;
import app.geometry.BoundingBox;
import app.geometry.Contour2D;
import app.geometry.Ray3D;
import app.geometry.Rectangle;
import app.geometry.SpatialQueryNode;
import app.util.FilteredBuffer;
import app.vecmath.Vector3;

/** Renderer-specific helper methods. Also caches typical render objects. */

public class RenderUtil{

	/** Depth of the pooled ray stack. */

	private static int depth;

	/**
	 * Slot 0 holds the base ray of the outermost renderChild call; higher slots hold transformed
	 * copies for nested calls.
	 */
	private static final Ray3D[] pool = new Ray3D[16];
	private static final BaseTransform matrixStack = new Matrix4();
	/**
	 * Passed to SpatialQueryNode.insert: index 0 carries zOffset, and for a Contour2D the
	 * translation follows from index 1.
	 */
	private static final float[] scratch = new float[4];

	static{
		for(int i = 0; i < pool.length; ++i){
			pool[i] = new Ray3D();
		}
	}

	/**
	 * Counts only Renderables in shown and stops after size() of them, so the list must hold at
	 * least that many Renderables. Only a strictly larger extent replaces score, so ties keep the
	 * first index: extents 2, 5, 5 return 1. It returns -1 when no box has a positive extent.
	 */
	public static int findBestChild(EntityList list, int axis){
		int count = list.size();
		int shown = 0;
		int best = -1;
		float score = 0;
		for(int i = 0; shown < count; ++i){
			Object ptr = list.get(i);
			if(ptr instanceof Renderable){
				BoundingBox shape = ((Renderable)ptr).getShape();
				float size;
				if(shape != null && (size = shape.getExtent(axis)) > score){
					score = size;
					best = i;
				}
				++shown;
			}
		}
		return best;
	}

	public static float bestValue(EntityList list, int axis){
		int score = findBestChild(list, axis);
		if(score != -1){ return ((Renderable)list.get(score)).getShape().getExtent(axis); }
		return 0;
	}

	/**
	 * Uses the same loop bound as findBestChild; Renderables without a box add nothing.
	 */
	public static float sumValues(EntityList list, int axis){
		int count = list.size();
		float sum = 0;
		int shown = 0;
		for(int i = 0; shown < count; ++i){
			Object ptr = list.get(i);
			if(ptr instanceof Renderable){
				BoundingBox shape = ((Renderable)ptr).getShape();
				if(shape != null){ sum += shape.getExtent(axis); }
				++shown;
			}
		}
		return sum;
	}

	public static void pushMatrix(
		Renderable n, float minX, float minY, float minZ,
		float maxX, float maxY, float maxZ
	){
		/* Temporary box from the pool, released after the call */

		BoundingBox shape = BoundingBox.obtain();
		shape.minX = minX;      shape.minY = minY;      shape.minZ = minZ;
		shape.maxX = maxX;      shape.maxY = maxY;      shape.maxZ = maxZ;
		// StyledNode.setShape copies the values into its own box, so clearing the pool afterwards
		// leaves that box intact.
		n.setShape(shape);
		BoundingBox.clearPool();
	}

	public static void pushTransform(Renderable n, Rectangle matrix){
		BoundingBox shape = BoundingBox.obtain();
		shape.setFromShape(matrix);
		n.setShape(shape);
		BoundingBox.clearPool();
	}

	public static void pushBounds(
		Renderable n, float minX, float minZ,
		float maxX, float maxZ
	){
		BoundingBox shape = BoundingBox.obtain();
		// maxX and maxZ are spans added to the minimum, e.g. minX 10 and maxX 5 give 15;
		// Float.MAX_VALUE passes through unchanged instead of being summed.
		shape.setFlat(
			minX, minZ,
			maxX == Float.MAX_VALUE ? Float.MAX_VALUE : (maxX+minX),
			maxZ == Float.MAX_VALUE ? Float.MAX_VALUE : (maxZ+minZ)
		);
		n.setShape(shape);
		BoundingBox.clearPool();
	}

	/** Renders a child with the ray transformed by the given transform,
	  using the pooled ray stack. */

	public static void renderChild(Renderable n, Transform matrix, Ray3D linearMesh, FilteredBuffer list){
		boolean keep;
		/* A missing or identity transform reuses the base ray */

		if(matrix == null || matrix.isIdentity()){ keep = true; }
		else{ keep = false; }
		boolean store;
		// Only a call at depth 0 copies its ray into pool[0]; nested calls made from inside
		// n.render find depth above 0 and reuse that base, ignoring their own linearMesh.
		if(depth == 0){
			/* Outermost call: store the input ray as the base */

			pool[0].copyFrom(linearMesh);
			++depth;
			store = true;
		}
		else{ store = false; }
		Ray3D transformed;
		if(keep){ transformed = pool[0]; }
		else{
			/* Transform a copy of the base ray */

			transformed = pool[depth++];
			transformed.copyFrom(pool[0]);
			BaseTransform abs = matrixStack;
			abs.applyTransform((Transform)matrix);
			abs.markDirty();
			transformed.applyTransform((Transform)abs);
		}
		n.render(transformed, list);
		// These decrements undo the increments above, so depth returns to its value on entry and
		// to 0 after the outermost call.
		if(!keep){ --depth; }
		if(store){ --depth; }
	}

	public static void renderWithOffset(
		Renderable n, Vector3 translation, float zOffset, FilteredBuffer list,
		int verticalFlags
	){
		if(n.isVisible()){
			// Hidden nodes are skipped entirely; non-spatial buffers just store the node.
			if(list instanceof SpatialQueryNode){
				float[] buffer = scratch;
				buffer[0] = zOffset;
				if(list instanceof Contour2D){
					translation.toArray(buffer, 1);
				}
				((SpatialQueryNode)list).insert(n, buffer);
			}
			else{ list.store(n); }
		}
	}
}
