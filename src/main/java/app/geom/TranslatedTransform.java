/*
 * A translation-only transform whose offsets tx, ty and tz are applied in place to strided float
 * arrays, single vectors and sphere centers. Bit 1 of the inherited flags marks a set translation,
 * and the other setters keep that bit up to date. toMatrix builds a 4×4 identity with the offset
 * in row-major or column-major slots, and decompose reports unit scale and the identity rotation.
 * A static pool of 16 instances is handed out by getChild and stepped back by setFlag.
 */
package app.geom;

import app.geometry.Sphere3D;
import app.math.MathUtil;
import app.vecmath.Vector3;

public class TranslatedTransform extends TransformBase {
    /**
     * Shared by every TranslatedTransform; slots are created on first use.
     */
    private static final Transform[] pool = new Transform[16];
    private static int poolIndex = 0;

    public float tx;

    public float ty;

    public float tz;

    public TranslatedTransform() {
        this(1);
    }

    protected TranslatedTransform(int kind) {
        // ORs in the translation bit so every subclass kind includes it; ScaledTransform passes 6
        // and gets 7.
        super(1 | kind);
    }

    public TranslatedTransform(TranslatedTransform translatedTransform) {
        super(translatedTransform);
        tx = translatedTransform.tx;
        ty = translatedTransform.ty;
        tz = translatedTransform.tz;
    }

    /**
     * Identity with the translation in slots 3, 7 and 11 for order 0 (row major), or in 12 to 14
     * for any other order (column major).
     */
    @Override
    public void toMatrix(float[] out, int order) {
        // out must hold at least 16 floats. For order 0, tx, ty and tz land in slots 3, 7 and 11,
        // and for any other order in 12, 13 and 14.
        java.util.Arrays.fill(out, 0, 16, 0.0f);
        out[0] = out[5] = out[10] = out[15] = 1.0f;
        int step = order == 0 ? 4 : 1;
        int base = order == 0 ? 3 : 12;
        out[base] = tx;
        out[base + step] = ty;
        out[base + 2 * step] = tz;
    }

    @Override
    public void reset() {
        tx = 0;
        ty = 0;
        tz = 0;
        // Clears the whole flag word, not just the translation bit.
        flags = 0;
    }

    @Override
    public void setFull(float sx, float sy, float sz, float[] r, int rotKind, float tx, float ty, float tz, int flags) {
        this.tx = tx;
        this.ty = ty;
        this.tz = tz;
        // Only the translation bit is taken from the caller's flags.
        this.flags |= flags & 1;
    }

    @Override
    public final void setTranslation(float tx, float ty, float tz) {
        this.tx = tx;
        this.ty = ty;
        this.tz = tz;
        this.flags |= 1;
    }

    @Override
    public final void setTranslationAxis(int axis, float value) {
        flags |= 1;
        // Unknown axes write tx.
        switch (axis) {
            case 1:
                ty = value;
                break;
            case 0:
            default:
                tx = value;
                break;
            case 2:
                tz = value;
                break;
        }
    }

    @Override
    public Object copy() {
        return new TranslatedTransform(this);
    }

    @Override
    public void resetTranslation() {
        tx = 0;
        ty = 0;
        tz = 0;
        // Clears only bit 1 and keeps any other bits.
        flags &= ~1;
    }

    @Override
    public final void setUniformTranslation(float value) {
        // Only tx is set, and ty and tz keep their values.
        tx = value;
        flags |= 1;
    }

    @Override
    public final void visit(Sphere3D sphere3D) {
        // Only the center moves; the radius is not touched.
        sphere3D.centerX += tx;
        sphere3D.centerY += ty;
        sphere3D.centerZ += tz;
    }

    @Override
    public void transformPoints2D(float[] points, int offset, int step,
                                  int component, int padding) {
        if (component == 1) {
            // The stride is reduced by the one step taken inside each point.
            padding -= 1;
            for (int i = 0; i < step; i++) {
                points[offset] += tx;
                offset += 1;
                points[offset] += ty;
                offset += padding;
            }
        }

    }

    @Override
    public void getTranslation(Vector3 outVector, int flags) {
        // Only mode 1 adds the offset; other modes leave the vector as it is.
        if (flags == 1) {
            outVector.x += tx;
            outVector.y += ty;
            outVector.z += tz;
        }
    }

    @Override
    public void transformPoints3D(float[] points, int offset, int step, int component, int padding) {
        if (component == 1) {
            padding -= 2;
            for (int i = 0; i < step; i++) {
                points[offset] += tx;
                offset += 1;
                points[offset] += ty;
                offset += 1;
                points[offset] += tz;
                offset += padding;
            }
        }

    }

    @Override
    public void transformPointsWithW(float[] points, int offset,
                                     int step, int padding) {
        // Only the first point's fourth component decides whether the whole run is moved.
        if (points[offset + 3] != 0) {
            padding -= 2;
            for (int i = 0; i < step; i++) {
                points[offset] += tx;
                offset += 1;
                points[offset] += ty;
                offset += 1;
                points[offset] += tz;
                offset += padding;
            }
        }
    }

    @Override
    public void translate(int relCoords, float tx, float ty, float tz) {
        // relCoords is ignored because there is no scale to apply.
        this.tx += tx;
        this.ty += ty;
        this.tz += tz;
        flags |= 1;
    }

    @Override
    public int decompose(Vector3 scale, float[] rotation, Vector3 translation) {
        scale.x = 1f;
        scale.y = 1f;
        scale.z = 1f;
        // rotation needs at least four slots.
        System.arraycopy(MathUtil.IDENTITY_QUAT, 0, rotation, 0, 4);
        translation.x = tx;
        translation.y = ty;
        translation.z = tz;
        return 2;
    }

    protected void copyFrom(TranslatedTransform other) {
        this.tx = other.tx;
        this.ty = other.ty;
        this.tz = other.tz;
        // The whole flag word is copied, not ORed.
        flags = other.flags;
    }

    // Hands out pooled instances; setFlag gives the last one back.
    @Override
    public Transform getChild(int reason) {
        // The reason argument is ignored; every call must be matched by a later setFlag.
        if (pool[poolIndex] == null) {
            pool[poolIndex] = new TranslatedTransform();
        }
        return pool[poolIndex++];
    }

    @Override
    public float getTranslationAxis(int axis) {
        switch (axis) {
            case 1:
                return ty;
            case 0:
                return tx;
            case 2:
                return tz;
        }
        // Unknown axes fall back to tx.
        return tx;
    }

    @Override
    public void getTranslationVec(Vector3 outVector) {
        outVector.x = tx;
        outVector.y = ty;
        outVector.z = tz;
    }

    @Override
    public void toMatrixAt(float[] matrix, int pos) {
        // Writes three consecutive floats starting at pos and leaves the rest of the array alone.
        matrix[pos + 0] = tx;
        matrix[pos + 1] = ty;
        matrix[pos + 2] = tz;
    }

    @Override
    public int getKind() {
        return 0;
    }

    @Override
    public void markDirty() {
        // Negates the offset whenever any flag bit is set, so two calls restore it; with flags 0
        // nothing changes.
        if (flags != 0) {
            tx = -tx;
            ty = -ty;
            tz = -tz;
        }
    }


    @Override
    public void setFlag(int flag) {
        // Ignores its argument and gives back the most recently handed-out pool entry.
        poolIndex--;

    }

    @Override
    public void scaleBy(int coords, float sx, float sy, float sz) {
        // Only coords 0 scales the offset, since no scale is stored here.
        if (coords == 0) {
            tx *= sx;
            ty *= sy;
            tz *= sz;
        }
    }

    @Override
    protected void copyFromTransform(Transform transform) {
        TranslatedTransform t = (TranslatedTransform) transform;
        tx = t.tx;
        ty = t.ty;
        tz = t.tz;
        flags = transform.flags;
    }
}
