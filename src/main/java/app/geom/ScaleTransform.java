/*
 * Holds one uniform scale factor plus the inherited tx, ty and tz translation, and applies them
 * directly to point arrays, matrices and decompositions. Flag bit 2 marks the scale and bit 1 the
 * translation, and the setters OR these bits in. Several methods act only for one value of their
 * mode argument and leave the input untouched otherwise.
 */
package app.geom;

import app.math.MathUtil;
import app.vecmath.Vector3;

/**
 * Transform that stores a uniform scale and a translation (no rotation).
 */
public class ScaleTransform extends TranslatedTransform {
    public float scale = 1.0f;

    public ScaleTransform() {
        super(2);
    }

    public ScaleTransform(ScaleTransform other) {
        super(other);
        this.scale = other.scale;
    }

    @Override
    public final void reset() {
        super.reset();
        this.scale = 1.0f;
    }

    @Override
    public void setFull(float scaleX, float scaleY, float scaleZ, float[] array, int originalFlags, float x, float y, float z, int newFlags) {
        // Only scaleX is kept, since setScale stores x as the uniform scale; the array and
        // originalFlags are ignored, and only bits 1 and 2 of newFlags are merged.
        setScale(scaleX, scaleY, scaleZ);
        this.tx = x;
        this.ty = y;
        this.tz = z;
        this.flags = (short) ((3 & newFlags) | this.flags);
    }

    @Override
    public final void setScale(float x, float y, float z) {
        // y and z are discarded.
        this.scale = x;
        this.flags = (short) (this.flags | 2);
    }

    @Override
    public Object copy() {
        return new ScaleTransform(this);
    }

    @Override
    public final void transformPoints2D(float[] pts, int off, int count, int increment2, int increment3) {
        // Only mode 1 transforms anything. The stride is reduced by the slot already stepped, so
        // each point advances exactly stride; with stride 2, off moves by 1 and then by 1.
        if (increment2 == 1) {
            increment3 = (increment3 - 2) + 1;
            while (count > 0) {
                pts[off] = (pts[off] * this.scale) + this.tx;
                pts[off + 1] = (pts[off + 1] * this.scale) + this.ty;
                off += 1;
                off += increment3;
                count--;
            }
        }
    }

    @Override
    public final void getTranslation(Vector3 vec, int type) {
        if (type == 1) {
            vec.mulAdd(this.scale, this.tx, this.ty, this.tz);
        }
    }

    @Override
    public final void transformPoints3D(float[] array, int off, int count, int increment, int addToEach) {
        if (increment == 1) {
            // Each point advances by 2 plus stride minus 2, which is exactly stride; with stride
            // 3, off goes 0, 3, 6.
            addToEach = (addToEach - 3) + 1;
            while (count > 0) {
                array[off] = (this.scale * array[off]) + this.tx;
                array[off + 1] = (array[off + 1] * this.scale) + this.ty;
                array[off + 2] = (array[off + 2] * this.scale) + this.tz;
                off += 2;
                off += addToEach;
                count--;
            }
        }
    }

    @Override
    public final void transformPointsWithW(float[] array, int off, int count, int addToEach) {
        // The w of the first point alone decides whether the whole run is transformed. Each point
        // then advances stride slots in total, e.g. 4 for stride 4.
        if (array[off + 3] != 0.0f) {
            addToEach = (addToEach - 4) + 2;
            while (count > 0) {
                array[off] = (array[off] * this.scale) + this.tx;
                off++;
                array[off] = (array[off] * this.scale) + this.ty;
                array[off + 1] = (array[off + 1] * this.scale) + this.tz;
                off += 1;
                off += addToEach;
                count--;
            }
        }
    }

    @Override
    public final void translate(int type, float deltaX, float deltaY, float deltaZ) {
        // Mode 0 scales the delta first, so with scale 2 a delta x of 1 adds 2 to tx; any other
        // mode adds 1.
        if (type == 0) {
            this.tx += this.scale * deltaX;
            this.ty += this.scale * deltaY;
            this.tz += deltaZ * this.scale;
        } else {
            this.tx += deltaX;
            this.ty += deltaY;
            this.tz += deltaZ;
        }
        this.flags = (short) (this.flags | 1);
    }

    @Override
    public final int decompose(Vector3 scale, float[] dest, Vector3 vec) {
        scale.x = this.scale;
        scale.y = this.scale;
        scale.z = this.scale;
        // No rotation is stored, so the identity quaternion is reported; dest must hold four
        // values.
        System.arraycopy(MathUtil.IDENTITY_QUAT, 0, dest, 0, 4);
        vec.x = this.tx;
        vec.y = this.ty;
        vec.z = this.tz;
        return 2;
    }

    @Override
    public float getScaleAxis(int axis) {
        return this.scale;
    }

    protected void copyFrom(ScaleTransform other) {
        super.copyFrom(other);
        this.scale = other.scale;
    }

    @Override
    public void getScaleVec(Vector3 vec) {
        vec.setAll(this.scale);
    }

    /** Takes the uniform scale and the translation of source. */
    public final void setFrom(int type, Transform source) {
        // type is ignored. A non-uniform CompositeTransform source reports Float.MAX_VALUE, and
        // that becomes the scale.
        setUniformScale2(source.getUniformScale());
        setTranslation(source.getTranslationAxis(0), source.getTranslationAxis(1), source.getTranslationAxis(2));
    }

    public final void setUniformScale2(float scale) {
        this.scale = scale;
        this.flags = (short) (this.flags | 2);
    }

    @Override
    public final void getScaleArray(float[] out) {
        out[0] = this.scale;
        out[1] = this.scale;
        out[2] = this.scale;
    }

    @Override
    public final float getUniformScale() {
        return this.scale;
    }

    @Override
    public final void toMatrix(float[] out, int off) {
        // Mode 0 writes an identity upper block, with the translation multiplied by scale at
        // indices 3, 7 and 11. Any other mode puts scale on the diagonal and the raw translation
        // at 12 to 14. For scale 2 and translation (1,0,0), mode 0 sets out[3]=2; otherwise
        // out[0]=2 and out[12]=1.
        if (off == 0) {
            out[0] = 1.0f;
            out[1] = 0.0f;
            out[2] = 0.0f;
            out[4] = 0.0f;
            out[5] = 1.0f;
            out[6] = 0.0f;
            out[8] = 0.0f;
            out[9] = 0.0f;
            out[10] = 1.0f;
            out[3] = this.tx * this.scale;
            out[7] = this.ty * this.scale;
            out[11] = this.tz * this.scale;
            out[12] = 0.0f;
            out[13] = 0.0f;
            out[14] = 0.0f;
            out[15] = 1.0f;
            return;
        }
        out[0] = this.scale;
        out[1] = 0.0f;
        out[2] = 0.0f;
        out[4] = 0.0f;
        out[5] = this.scale;
        out[6] = 0.0f;
        out[8] = 0.0f;
        out[9] = 0.0f;
        out[10] = this.scale;
        out[3] = 0.0f;
        out[7] = 0.0f;
        out[11] = 0.0f;
        out[12] = this.tx;
        out[13] = this.ty;
        out[14] = this.tz;
        out[15] = 1.0f;
    }

    @Override
    public int getKind() {
        return 1;
    }

    @Override
    public final void scaleBy(int type, float scaleX, float scaleY, float scaleZ) {
        // Mode 1 also scales the translation per axis, while the uniform scale takes only scaleX.
        // With scale 1 and translation (1,1,1), scaleBy(1, 2,3,4) gives translation (2,3,4) and
        // scale 2.
        if (type == 1) {
            this.tx *= scaleX;
            this.ty *= scaleY;
            this.tz *= scaleZ;
        }
        this.scale *= scaleX;
        this.flags = (short) (this.flags | 2);
    }

    @Override
    protected void copyFromTransform(Transform other) {
        // other must be a ScaleTransform, or the cast throws ClassCastException.
        copyFrom((ScaleTransform) other);
    }
}
