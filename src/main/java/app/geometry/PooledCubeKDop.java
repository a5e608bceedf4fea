/*
 * A cube-shaped k-DOP built from a BoundingBox and handed out from a static pool of eight.
 * setFromBox gives each plane an axis unit normal and a box-face offset. getAxes reports three of
 * the normals through two alternating static buffers, so the array from one call is overwritten
 * two calls later.
 */
package app.geometry;

import app.vecmath.Vector3;

public class PooledCubeKDop extends CubeKDop {
    private static int nextIndex = 0;
    private static final int[] axisIndices;
    private static float[][] buffers;
    private static ObjectPool pool;

    static {
        int[] iArr = {1, 3, 5};
        axisIndices = iArr;
        buffers = new float[][]{new float[iArr.length * 3], new float[iArr.length * 3]};
        pool = new ObjectPool(8);
    }

    public PooledCubeKDop() {
    }

    public PooledCubeKDop(PooledCubeKDop other) {
        super(other);
    }

    /**
     * Reuses a pooled instance when acquire returns one; otherwise it creates a new one and stores
     * it in the pool.
     */
    public static PooledCubeKDop obtain() {
        Shape slot = pool.acquire();
        if (slot == null) {
            slot = pool.store(new PooledCubeKDop());
        }
        return (PooledCubeKDop) slot;
    }

    public static void recycleAll() {
        pool.release();
    }

    public void setFromBox(BoundingBox src) {
        // Even planes take minus the lower bound and odd planes take the upper bound, on X, Y and
        // Z in turn.
        planeAt(0).offset = -src.minX;
        planeAt(1).offset = src.maxX;
        planeAt(2).offset = -src.minY;
        planeAt(3).offset = src.maxY;
        planeAt(4).offset = -src.minZ;
        planeAt(5).offset = src.maxZ;
    }

    protected Plane planeAt(int planeIndex) {
        Vector3 unit = Vector3.obtain();
        BoundingBox.getUnitVector(planeIndex, unit);
        Plane p = getPlane(planeIndex);
        p.setNormal(unit.x, unit.y, unit.z);
        Vector3.releaseOne();
        return p;
    }

    @Override
    public Object copy() {
        return new PooledCubeKDop(this);
    }

    @Override
    public int getAxisCount() {
        return axisIndices.length;
    }

    /**
     * source is not read; the normals of planes 1, 3 and 5 fill 9 floats.
     */
    @Override
    public float[] getAxes(Shape source) {
        float[][] fArr = buffers;
        int i = nextIndex;
        nextIndex = i + 1;
        float[] result = fArr[i];
        if (nextIndex == fArr.length) {
            nextIndex = 0;
        }
        packNormals(axisIndices, result);
        return result;
    }

    /**
     * Releases the whole shared pool, not just this instance.
     */
    @Override
    public void recycle() {
        recycleAll();
    }
}
