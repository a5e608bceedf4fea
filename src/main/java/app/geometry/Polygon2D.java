/*
 * Stores a polygon as packed x,y float pairs and derives its unit edge normals lazily: getNormals
 * calls updateNormals, and through it computeNormals, only while normalsDirty is set.
 * applyTransform, loadFromPath and copyFrom decide whether that flag is raised or the cached
 * normals are kept. project gives the min/max interval along an axis, and getAxes offers the
 * normals as the axes to test. transform draws its result from a static polygon pool that the
 * static block fills by acquiring and then releasing eight polygons, and recycle hands results
 * back through release.
 */
package app.geometry;

import app.geom.Transform;
import app.log.Diagnostics;
import app.util.ArrayUtil;
import app.util.Bounds;
import app.collection.EntityList;
import app.collections.LargeTable;
import app.vecmath.Vector2Utils;

public class Polygon2D extends Shape2D {

    private int vertexCount;
    private float[] coords;
    private long lengthMask;
    private float[] normals;
    private boolean normalsDirty = true;
    private float[] extentsCache;
    private boolean transformDirty = true;
    private float areaPart;
    private float offsetX;
    private float offsetY;
    private boolean clipDirty = true;
    private boolean sideDirty = true;
    private static final float[] scratch6 = new float[6];
    private static final float[] scratch2 = new float[2];
    private static final EntityList bufferA = new EntityList(8, 8);
    private static final Bounds bufferB = new Bounds(8, 8);
    private static final LargeTable bufferC = new LargeTable(16, 16);
    private static final VectorCache pointPoolA = new VectorCache();
    private static final VectorCache pointPoolB = new VectorCache();
    private static ObjectPool polygonPool = new ObjectPool(8);

    // Unit edge normals; a zero-length edge gets (1, 0).
    public static float[] computeNormals(float[] pts, float[] out, int count) {
        // A null out allocates count*2 floats; a supplied out must already hold at least that
        // many.
        if (out == null) {
            out = new float[count * 2];
        }
        int idx = 0;
        for (int i = 0; i < count; i++) {
            int ix = idx + 0;
            float x0 = pts[ix];
            int iy = idx + 1;
            float y0 = pts[iy];
            float x1, y1;
            // Edge i runs from vertex i to vertex i+1, and the last vertex wraps back to vertex 0
            // to close the polygon.
            if (i < count - 1) {
                int next = idx + 2;
                x1 = pts[next + 0];
                y1 = pts[next + 1];
            } else {
                x1 = pts[0];
                y1 = pts[1];
            }
            float dx = x1 - x0;
            float dy = y1 - y0;
            float len = Vector2Utils.length(dx, dy);
            if (len == 0f) {
                out[ix] = 1f;
                out[iy] = 0f;
            } else {
                // The normal is (dy, -dx)/len: edge (0,0)->(2,0) has dx=2, dy=0, so it gives (0,
                // -1).
                out[ix] = dy / len;
                out[iy] = -dx / len;
            }
            idx += 2;
        }
        return out;
    }

    /**
     * When the pool's acquire returns null, a new 4-vertex polygon is registered with store, and
     * store's return value is what gets used.
     */
    public static Polygon2D acquire() {
        Shape shape = polygonPool.acquire();
        if (shape == null) {
            shape = polygonPool.store(new Polygon2D(4));
        }
        return (Polygon2D) shape;
    }

    /**
     * Releases at pool level with no polygon argument, so it does not say which instance goes
     * back.
     */
    public static void release() {
        polygonPool.release();
    }

    private final void setCoords(float[] c) {
        coords = c;
    }

    public void updateNormals() {
        int count = vertexCount;
        int len = count * 2;
        // The array is reallocated only when it is too small, so a larger earlier array is kept
        // and only its first count*2 entries are valid.
        if (normals == null || normals.length < len) {
            normals = new float[len];
        }
        computeNormals(coords, normals, count);
        normalsDirty = false;
    }

    @Override
    public Object copy() {
        return new Polygon2D(this);
    }

    @Override
    public void project(float x, float y, float z, float[] out) {
        float[] pts = coords;
        int idx = 0;
        // These sentinels let the first vertex set both ends; with zero vertices, out stays at
        // (MAX_VALUE, -MAX_VALUE).
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (int i = 0; i < vertexCount; i++) {
            // Only x and y are dotted with the axis; z plays no part for this planar shape.
            float d = pts[idx + 0] * x + pts[idx + 1] * y;
            if (d < min) {
                min = d;
            }
            if (d > max) {
                max = d;
            }
            idx += 2;
        }
        out[0] = min;
        out[1] = max;
    }

    @Override
    public int getAxisCount() {
        return vertexCount;
    }

    @Override
    public float[] getAxes(Shape other) {
        return getNormals();
    }

    @Override
    public Shape transform(Transform transform) {
        // The result comes from the shared polygon pool; recycle() hands it back through release().
        Polygon2D result = acquire();
        result.copyFrom(this);
        result.applyTransform(transform);
        return result;
    }

    @Override
    public void accept(Sphere3D sphere) {
        Diagnostics.failUnimplemented("Polygon2D", "getSphereBounding");
    }

    /**
     * Makes capacity vertices of zeroed coordinates through the array constructor.
     */
    public Polygon2D(int capacity) {
        this(new float[capacity * 2]);
    }

    public Polygon2D(Polygon2D src) {
        copyFrom(src);
    }

    /**
     * Every pair of floats becomes a vertex; an odd trailing float is dropped by the integer
     * division.
     */
    public Polygon2D(float[] pts) {
        this(pts, 0, pts.length / 2);
    }

    /**
     * start and count are in vertices, so the offsets are doubled; normals stays null and
     * normalsDirty true until first use.
     */
    public Polygon2D(float[] pts, int start, int count) {
        int len = count * 2;
        setVertexCount(count);
        setCoords(new float[len]);
        System.arraycopy(pts, start * 2, coords, 0, len);
    }

    @Override
    public void recycle() {
        release();
    }

    @Override
    public final void set(Shape other) {
        if (other instanceof Polygon2D) {
            copyFrom((Polygon2D) other);
        } else if (other instanceof Rectangle) {
            // A Rectangle becomes four corners with preset axis normals.
            loadFromPath((Rectangle) other);
        } else if (other instanceof BoundingBox) {
            // A box is routed through a Rectangle from Rectangle.fromBox, and the Rectangle pool
            // is cleared straight after loading it.
            loadFromPath(Rectangle.fromBox((BoundingBox) other));
            Rectangle.clearPool();
        } else {
            super.set(other);
        }
    }

    @Override
    public void applyTransform(Transform transform) {
        transform.transformPoints2D(coords, 0, vertexCount, 1, 2);
        // Normals already computed are transformed in place only when flag bit 2 is clear.
        // Otherwise they are rebuilt lazily by getNormals.
        if ((transform.getFlags() & 4) != 0) {
            if ((transform.getFlags() & 2) != 0) {
                normalsDirty = true;
            } else if (!normalsDirty) {
                transform.transformPoints2D(normals, 0, vertexCount, 0, 2);
            }
            transformDirty = true;
        }
        // The clip and side caches are marked stale after every transform, whatever its flags.
        clipDirty = true;
        sideDirty = true;
    }

    @Override
    public void unionInto(Rectangle rect) {
        rect.addPoints(null, coords, 0, vertexCount, 2, 2);
    }

    public final float[] getNormals() {
        if (normalsDirty) {
            updateNormals();
        }
        return normals;
    }

    public final void loadFromPath(Rectangle rect) {
        setVertexCount(4);
        int len = vertexCount * 2;
        // coords only grows and never shrinks; vertexCount, not coords.length, bounds the valid
        // data.
        if (coords.length < len) {
            setCoords(new float[len]);
        }
        rect.toCorners(coords);
        if (normals == null || normals.length < len) {
            normals = new float[len];
        }
        // The normals come from Rectangle.AXES instead of computeNormals, which is why they are
        // marked clean.
        System.arraycopy(Rectangle.AXES, 0, normals, 0, len);
        normalsDirty = false;
        extentsCache = null;
        transformDirty = true;
        // Area and centre are read straight from the rectangle, not computed from the corners.
        areaPart = rect.getWidth() * rect.getHeight();
        offsetX = rect.getCenterX();
        offsetY = rect.getCenterY();
        clipDirty = false;
    }

    public final void copyFrom(Polygon2D src) {
        vertexCount = src.vertexCount;
        // Array fields go through ArrayUtil.copyOf, while scalars and flags are taken as they are.
        coords = (float[]) ArrayUtil.copyOf(src.coords);
        lengthMask = src.lengthMask;
        normals = (float[]) ArrayUtil.copyOf(src.normals);
        normalsDirty = src.normalsDirty;
        extentsCache = (float[]) ArrayUtil.copyOf(src.extentsCache);
        transformDirty = src.transformDirty;
        areaPart = src.areaPart;
        offsetX = src.offsetX;
        offsetY = src.offsetY;
        clipDirty = src.clipDirty;
    }

    protected void setVertexCount(int count) {
        vertexCount = count;
        // lengthMask has one bit per vertex: count 4 gives (1<<4)-1 = 15, binary 1111. The shift
        // is an int shift, so count 32 wraps it to 1 and the mask to 0.
        lengthMask = (1 << count) - 1;
    }

    // Pre-fill the pool.
    static {
        for (int i = 0; i < 8; i++) {
            acquire();
        }
        for (int i = 0; i < 8; i++) {
            release();
        }
    }
}
