/*
 * Holds a polyline as a flat float array of 2D or 3D points, where dims gives the number of floats
 * per point and pointCount is derived as coords.length / dims. setCoords, a setClosed that changes
 * the value, and transforms with flag bit 2 set all raise the dirty flag. The copy constructor
 * carries every field across for copy().
 */
package app.geometry;

import app.geom.Transform;
import app.util.ArrayUtil;

public class Polyline2D extends Shape3D {

    private float[] coords;
    private int dims;
    private float[] cachedCoords;
    private float tolerance;
    private boolean dirty;
    private boolean closed;
    private int pointStride;
    private static final float[] scratchA;
    private static final float[] scratchB;
    private static final float[] scratchC;

    /**
     * Open polylines step back one index, while closed ones and index 0 keep it:
     * stepBack(3,false)=2, stepBack(0,false)=0, stepBack(3,true)=3.
     */
    public static int stepBack(int index, boolean isClosed) {
        if (!isClosed && index != 0) {
            return index - 1;
        }
        return index;
    }

    @Override
    public Object copy() {
        return new Polyline2D(this);
    }

    @Override
    public void accept(Sphere3D sphere) {
        // The sphere is emptied first so that addPoints grows it only from this polyline's points,
        // with both stride and step equal to dims.
        sphere.setEmpty();
        float[] coordsLocal = coords;
        int count = pointCount();
        int stride;
        int step = stride = dims;
        sphere.addPoints(null, coordsLocal, 0, count, stride, step);
    }

    @Override
    public void applyTransform(Transform transform) {
        int count = pointCount();
        int stride = dims;
        float[] pts = coords;
        // Two floats per point take the 2D path; any other dims is treated as 3D.
        if (stride == 2) {
            transform.transformPoints2D(pts, 0, count, 1, stride);
        } else {
            transform.transformPoints3D(pts, 0, count, 1, stride);
        }
        if ((transform.getFlags() & 2) != 0) {
            dirty = true;
        }
    }

    public final int pointCount() {
        // Trailing floats that do not fill a whole point are not counted, and dims must be
        // nonzero.
        return coords.length / dims;
    }

    public final float[] getCoords() {
        return coords;
    }

    public Polyline2D() {
        // coords stays null here, so pointCount and transforms need setCoords to run first.
        dirty = true;
        pointStride = 1;
    }

    public Polyline2D(float[] points, int dimensions) {
        this();
        setCoords(points, dimensions);
    }

    public Polyline2D(Polyline2D src) {
        coords = (float[]) ArrayUtil.copyOf(src.coords);
        dims = src.dims;
        cachedCoords = (float[]) ArrayUtil.copyOf(src.cachedCoords);
        tolerance = src.tolerance;
        dirty = src.dirty;
        closed = src.closed;
        pointStride = src.pointStride;
    }

    public void setCoords(float[] points, int dimensions) {
        float[] current = coords;
        // The array is reused when the lengths match, and System.arraycopy copies the values, so
        // later writes to points do not reach this polyline.
        if (current == null || current.length != points.length) {
            coords = new float[points.length];
        }
        System.arraycopy(points, 0, coords, 0, points.length);
        dims = dimensions;
        dirty = true;
    }

    public void setClosed(boolean isClosed) {
        // The flag is set only on an actual change; setting the same value again leaves it as it
        // was.
        if (closed != isClosed) {
            dirty = true;
        }
        closed = isClosed;
    }

    static {
        scratchA = new float[3];
        scratchB = new float[3];
        scratchC = new float[3];
    }
}
