/*
 * Base for transforms that hold a short type and a short bit set of the parts present: 1
 * translation, 2 scale, 4 rotation data, with zero meaning identity. Most setters are empty
 * defaults that subclasses override. The shared logic copies one transform into another
 * (applyTransform) or composes one onto another in a chosen order (applyAnimation,
 * applyMatrixAnimation). When the types differ it goes through decompose and setFull. The static
 * scratch vectors and arrays are reused by these methods for every instance, so their contents
 * last only until the next such call.
 */
package app.geom;

import app.ui.placeholder.PlaceholderContext;
import app.geometry.Sphere3D;
import app.math.MathUtil;
import app.util.Copyable;
import app.vecmath.Vector3;

/**
 * Represents a 3D affine transformation (rotation, translation, and scale,) in 3D space.
 */
public abstract class Transform implements Copyable {
    protected static final PlaceholderContext IDENTITY_COLOR = MathUtil.DEFAULT_CONTEXT;
    private static final Vector3 tmpVecA = new Vector3();
    private static final Vector3 tmpVecB = new Vector3();
    private static final float[] tmpArray4 = new float[4];
    private static final float[] tmpArray3 = new float[3];
    /**
     * Fixed at construction; the low four bits are what getType reports, and higher bits are
     * tested directly, as bit 16 is in applyTransform.
     */
    protected final short type;
    protected short flags;

    public Transform(int type) {
        this.type = (short) type;
    }

    public Transform(Transform other) {
        this.type = other.type;
        this.flags = other.flags;
    }

    /**
     * A null source yields null, dropping current, and a missing current yields a fresh copy.
     * Otherwise current is overwritten in place and returned, so existing references to it see the
     * new state.
     */
    protected static Transform reuseOrCopy(Transform current, Transform newValue) {
        if (newValue == null) {
            return null;
        }

        if (current == null) {
            return (Transform) newValue.copy();
        }

        current.copyFromTransform(newValue);
        return current;
    }

    public abstract void reset();

    public void setFloatAt(int index, float value) {

    }

    public void setColor(float r, float g, float b, float a) {

    }

    public void clearArray() {

    }

    public void setTwoVecs(Vector3 current, Vector3 newValue) {

    }

    public void setThreeVecs(Vector3 current, Vector3 newValue, Vector3 newValue2) {

    }

    public void setFour(float x, float y, float z, float w) {

    }

    public abstract void setFull(float x, float y, float z, float[] comps, int rawArray, float x2, float y2, float z2, int flags);

    public void setScale(float x, float y, float z) {

    }

    public void setScaleAxis(int axis, float value) {

    }

    public final void setUniformScale(float scale) {
        // Only x and y take the value; z is set to 1.
        setScale(scale, scale, 1.0f);
    }

    public final void applyTransform(Transform received) {
        // An identity source resets this unless it is already identity.
        if (received.flags == 0) {
            if (this.flags != 0) {
                reset();
            }
        } else if (this.type == received.type) {
            copyFromTransform(received);
        } else if ((this.type & received.type & 16) != 0) {
            applyMatrix(received.getMatrixOrNull());
        } else {
            Vector3 scale = tmpVecB;
            float[] out = tmpArray4;
            Vector3 translation = tmpVecA;
            int flags = received.decompose(scale, out, translation);
            setFull(scale.x, scale.y, scale.z, out, flags, translation.x, translation.y, translation.z, received.flags);
        }
    }

    protected void applyMatrix(Matrix4 rhs) {
        Vector3 scale = tmpVecB;
        float[] out = tmpArray4;
        Vector3 translation = tmpVecA;
        int flags = rhs.decompose(scale, out, translation);
        setFull(scale.x, scale.y, scale.z, out, flags, translation.x, translation.y, translation.z, rhs.flags);
    }

    public abstract void setTranslation(float x, float y, float z);

    public abstract void setTranslationAxis(int axis, float value);

    public final void setTranslationVec(Vector3 in) {
        setTranslation(in.x, in.y, in.z);
    }

    public final void setTranslationArray(float[] in) {
        setTranslation(in[0], in[1], in[2]);
    }

    public abstract void resetTranslation();

    public abstract void setUniformTranslation(float value);

    public void applyAnimation(int method, Transform received) {
        if (received.flags != 0) {
            Vector3 translation;
            float[] rotQuat;
            Vector3 scale;
            // Only parts whose bit is set in received are applied. Mode 1 applies scale, rotation,
            // then translation, each with mode 1; mode 2 reverses that order, still with mode 1.
            // Any other mode applies translation, rotation, then scale with mode 0.
            switch (method) {
                case 1:
                    if ((received.flags & 2) != 0) {
                        scale = tmpVecB;
                        received.getScaleVec(scale);
                        scaleBy(1, scale.x, scale.y, scale.z);
                    }

                    if ((received.flags & 4) != 0) {
                        rotQuat = tmpArray4;
                        received.getArray(rotQuat);
                        setRotation(1, rotQuat[0], rotQuat[1], rotQuat[2], rotQuat[3]);
                    }

                    if ((received.flags & 1) != 0) {
                        translation = tmpVecA;
                        received.getTranslationVec(translation);
                        translate(1, translation.x, translation.y, translation.z);
                    }
                    break;
                case 2:
                    if ((received.flags & 1) != 0) {
                        translation = tmpVecA;
                        received.getTranslationVec(translation);
                        translate(1, translation.x, translation.y, translation.z);
                    }

                    if ((received.flags & 4) != 0) {
                        rotQuat = tmpArray4;
                        received.getArray(rotQuat);
                        setRotation(1, rotQuat[0], rotQuat[1], rotQuat[2], rotQuat[3]);
                    }

                    if ((received.flags & 2) != 0) {
                        scale = tmpVecB;
                        received.getScaleVec(scale);
                        scaleBy(1, scale.x, scale.y, scale.z);
                    }
                    break;
                default:
                    if ((received.flags & 1) != 0) {
                        translation = tmpVecA;
                        received.getTranslationVec(translation);
                        translate(0, translation.x, translation.y, translation.z);
                    }

                    if ((received.flags & 4) != 0) {
                        rotQuat = tmpArray4;
                        received.getArray(rotQuat);
                        setRotation(0, rotQuat[0], rotQuat[1], rotQuat[2], rotQuat[3]);
                    }

                    if ((received.flags & 2) != 0) {
                        scale = tmpVecB;
                        received.getScaleVec(scale);
                        scaleBy(0, scale.x, scale.y, scale.z);
                    }
            }
        }
    }

    /**
     * Decomposes first in every mode, so the scratch buffers are overwritten even in mode 2, which
     * applies nothing.
     */
    protected void applyMatrixAnimation(int type, Matrix4 rhs) {
        Vector3 scale = tmpVecB;
        float[] out = tmpArray4;
        Vector3 translation = tmpVecA;
        rhs.decompose(scale, out, translation);
        // Mode 1 applies scale, rotation, then translation with mode 1; modes other than 1 and 2
        // apply translation, rotation, then scale with mode 0, each only when its bit is set in
        // rhs.
        switch (type) {
            case 1:
                if ((rhs.flags & 2) != 0) {
                    scaleBy(1, scale.x, scale.y, scale.z);
                }

                if ((rhs.flags & 4) != 0) {
                    setRotation(1, out[0], out[1], out[2], out[3]);
                }

                if ((rhs.flags & 1) != 0) {
                    translate(1, translation.x, translation.y, translation.z);
                }
                break;
            case 2:
                break;
            default:
                if ((rhs.flags & 1) != 0) {
                    translate(0, translation.x, translation.y, translation.z);
                }

                if ((rhs.flags & 4) != 0) {
                    setRotation(0, out[0], out[1], out[2], out[3]);
                }

                if ((rhs.flags & 2) != 0) {
                    scaleBy(0, scale.x, scale.y, scale.z);
                }
        }
    }

    public void visit(Sphere3D sphere3D) {

    }

    public void transformPoints2D(float[] array, int index, int size, int type, int stride) {

    }

    public abstract void getTranslation(Vector3 out, int type);

    public abstract void transformPoints3D(float[] array, int index, int size, int hint, int stride);

    public void getRotation(Vector3 out) {

    }

    public Transform copy(int size) {
        // size is ignored; the result is a plain copy.
        return (Transform) copy();
    }

    public abstract void transformPointsWithW(float[] array, int index, int size, int stride);

    protected Matrix4 getMatrixOrNull() {
        // Subclasses without a matrix form return null; applyTransform calls this on the source
        // when both types share bit 16.
        return null;
    }

    public abstract void translate(int type, float x, float y, float z);

    public float getAxis(int axis) {
        return 0.0f;
    }

    public final void translateByVec(int type, Vector3 in) {
        translate(type, in.x, in.y, in.z);
    }

    public void getArray(float[] out) {
        // No rotation by default: out receives the identity quaternion and must hold four values.
        System.arraycopy(MathUtil.IDENTITY_QUAT, 0, out, 0, 4);
    }

    public abstract int decompose(Vector3 outScale, float[] outRotation, Vector3 outTranslation);

    public abstract float getScaleAxis(int index);

    public abstract void getScaleVec(Vector3 out);

    public abstract void getScaleArray(float[] out);

    public float getUniformScale() {
        return 1.0f;
    }

    public abstract Transform getChild(int index);

    public final int getFlags() {
        return this.flags;
    }

    public final int getType() {
        // Only the low four bits are returned, so marker bits such as 0x20 and 16 are masked off.
        return this.type & 15;
    }

    public abstract void toMatrix(float[] out, int additionalFlags);

    public abstract float getTranslationAxis(int index);

    public abstract void getTranslationVec(Vector3 out);

    public final void toMatrixArray(float[] out) {
        toMatrixAt(out, 0);
    }

    public abstract void toMatrixAt(float[] out, int index);

    public abstract int getKind();

    public void markDirty() {

    }

    public final boolean isIdentity() {
        // True exactly when no part bit is set.
        return this.flags == 0;
    }

    public abstract void setFlag(int index);

    public abstract void setRotation(int method, float x, float y, float z, float w);

    public abstract void setRotationAxis(int method, float x, float y, float z);

    public abstract void scaleBy(int type, float x, float y, float z);

    protected abstract void copyFromTransform(Transform other);
}
