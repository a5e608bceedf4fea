package app.geom;

import app.vecmath.Vector3;

/**
 * A transform that can be combined by rotating, translating and scaling.
 */
public abstract class BaseTransform extends TransformMatrix {
    public BaseTransform(int type) {
        super(type);
    }

    public BaseTransform(BaseTransform other) {
        super(other);
    }

    public abstract void setRotation(float x, float y, float z, float w);

    /**
     * Reset runs first so that anything the three vectors do not set keeps its default.
     */
    public void setThreeVecsReset(Vector3 rotation, Vector3 scale, Vector3 translation) {
        reset();
        setThreeVecs(rotation, scale, translation);
    }

    /** Transforms v in place (one point through transformPoints3D); order 1 also adds the translation. */
    public void transformVector(Vector3 v, int order) {
        float[] p = { v.x, v.y, v.z };
        transformPoints3D(p, 0, 1, order, 3);
        v.set(p[0], p[1], p[2]);
    }
}
