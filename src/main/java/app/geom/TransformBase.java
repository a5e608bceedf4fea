/*
 * An abstract transform base that supplies identity defaults: scale 1 on every axis and rotation
 * setters that do nothing, plus a factory keyed by an integer type.
 */
package app.geom;

import app.vecmath.Vector3;

public abstract class TransformBase extends Transform {
    protected TransformBase(int kind) {
        super(kind);
    }

    public TransformBase(TransformBase source) {
        super(source);
    }

    // Only kind 4 has a transform here: a plain translation.
    public static TransformBase createForType(int type) {
        // Every type but 4 yields null, so callers must check the result.
        if (type != 4) {
            return null;
        }
        return new TranslatedTransform();
    }

    @Override
    public float getScaleAxis(int axis) {
        return 1f;
    }

    @Override
    public void getScaleVec(Vector3 vector3) {
        vector3.setAll(1f);
    }

    @Override
    public void getScaleArray(float[] scale) {
        scale[0] = 1f;
        scale[1] = 1f;
        scale[2] = 1f;
    }

    @Override
    public void setRotation(int type, float angle, float x, float y, float z) {
    }

    @Override
    public void setRotationAxis(int type, float x, float y, float z) {
    }

}
