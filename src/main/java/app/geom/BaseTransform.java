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
}
