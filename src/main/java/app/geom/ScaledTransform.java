/*
 * Holds a 2D scale (x and y) and an angle about the z axis on top of the inherited translation,
 * and tracks what is set in the inherited flag bits: 1 for translation, 2 for scale and 4 for
 * rotation. Point and vector methods apply scale and then translation but leave rotation out.
 * Rotation only widens extents in getRotation and is reported through getAxis, getArray and
 * decompose. A static pool of 16 instances is handed out by getChild and stepped back by setFlag,
 * so those calls must pair up in last-in, first-out order.
 */
package app.geom;

import app.log.Diagnostics;
import app.vecmath.Vector3;

public class ScaledTransform extends TranslatedTransform {
    /**
     * Shared by every ScaledTransform and kept apart from the TranslatedTransform pool; slots are
     * created lazily and reused after setFlag steps the index back.
     */
    private static final Transform[] scaledPool = new Transform[16];
    private static int scaledPoolIndex = 0;
    private float scaleX;
    private float scaleY;
    /**
     * Angle in radians about z, since getRotation feeds it to Math.cos and Math.sin.
     */
    private float rotation;
    public ScaledTransform() {
        // TranslatedTransform ORs 1 into this kind, so 6 becomes 7.
        super(6);
        this.scaleX = 1;
        this.scaleY = 1;
        this.rotation = 0;
    }

    public ScaledTransform(ScaledTransform other) {
        super(other);
        this.scaleX = other.scaleX;
        this.scaleY = other.scaleY;
        this.rotation = other.rotation;
    }

    @Override
    public final void reset() {
        // The super call zeroes translation and clears every flag bit; the identity scale and
        // angle are then restored.
        super.reset();
        this.scaleX = 1;
        this.scaleY = 1;
        this.rotation = 0;
    }

    @Override
    public void setFloatAt(int i, float rotation) {
        this.rotation = rotation;
        if (rotation != 0) {
            flags |= 4;
        } else {
            flags &= ~4;
        }
    }

    @Override
    public void setColor(float a, float b, float c, float d) {
        // Reads (a, b, c, d) as an angle plus an axis and accepts only the pure z axis; a negative
        // d flips the sign, so (0.5, 0, 0, -1) stores -0.5. Any other axis is ignored, while an
        // accepted zero angle still sets bit 4.
        if (b == 0 && c == 0) {
            if (d < 0) {
                this.rotation = -a;
            } else {
                this.rotation = a;
            }
            flags |= 4;
        }
    }

    @Override
    public void setFull(float sx, float sy, float sz, float[] r,
                        int rotKind, float tx, float ty, float tz, int flags) {
        setScale(sx, sy, sz);
        // Only rotation kind 2, laid out as angle and axis in r[0..3], goes to setColor.
        if (rotKind == 2) {
            setColor(r[0], r[1], r[2], r[3]);
        } else {
            Diagnostics.failWithMessage("Tfm3T2SR", "setSRT", "Rotation type unsupported: " + rotKind);
        }
        this.tx = tx;
        this.ty = ty;
        this.tz = tz;
        // Only bits 0 to 2 of the caller's flags are ORed in, and bits already set are never
        // cleared.
        this.flags |= flags & 7;
    }

    @Override
    public final void setScale(float sx, float sy, float sz) {
        this.scaleX = sx;
        this.scaleY = sy;
        // sz is dropped because the z scale is fixed at 1, which is what getScaleAxis and
        // getScaleVec report.
        this.flags |= 2;
    }

    @Override
    public void setScaleAxis(int axis, float value) {
        flags |= 2;
        // Axis 2 only sets the scale bit, and unknown axes write the x scale.
        switch (axis) {
            case 1:
                this.scaleY = value;
                break;
            case 2:
                break;
            case 0:
            default:
                this.scaleX = value;
                break;
        }
    }

    @Override
    public Object copy() {
        return new ScaledTransform(this);
    }

    /** The translation matrix with the scale on the diagonal; rotation is not applied to points. */
    @Override
    public void toMatrix(float[] out, int order) {
        // Writes identity plus translation, then puts the scale in the two diagonal slots; out[10]
        // stays 1.
        super.toMatrix(out, order);
        out[0] = scaleX;
        out[5] = scaleY;
    }

    @Override
    public final void transformPoints2D(float[] points, int offset,
                                        int step, int component, int padding) {
        // padding is the stride between point starts, reduced by the one step taken inside a
        // point; for example, offset 0, step 2 and padding 4 update slots 0, 1, 4 and 5.
        // Components other than 1 leave the array unchanged.
        if (component == 1) {
            padding -= 1;
            for (int i = 0; i < step; i++) {
                points[offset] = scaleX * points[offset] + tx;
                offset += 1;
                points[offset] = scaleY * points[offset] + ty;
                offset += padding;
            }
        }
    }

    @Override
    public final void getTranslation(Vector3 outVector, int flags) {
        // Only mode 1 maps the vector as a point: with scaleX 2 and tx 3, x = 1 becomes 5. z is
        // only translated.
        if (flags == 1) {
            outVector.x = scaleX * outVector.x + tx;
            outVector.y = scaleY * outVector.y + ty;
            outVector.z += tz;
        }
    }

    @Override
    public final void transformPoints3D(float[] points, int offset, int step, int component, int padding) {
        if (component == 1) {
            // The stride is reduced by two here because offset moves twice within each point.
            padding -= 2;
            for (int i = 0; i < step; i++) {
                points[offset] = scaleX * points[offset] + tx;
                offset += 1;
                points[offset] = scaleY * points[offset] + ty;
                offset += 1;
                points[offset] += tz;
                offset += padding;
            }
        }
    }

    // Scales the extents; when rotated, takes the bounds of the rotated box.
    @Override
    public final void getRotation(Vector3 outVector) {
        // The rotation bit is tested first, so this branch also covers scale. x is saved because
        // the new y needs the old x. At rotation π/2 and scale 1, x becomes the old y and y the
        // old x, so the extents swap.
        if ((this.flags & 4) != 0) {
            float cosX = (float) Math.cos(rotation);
            float sinX = (float) Math.sin(rotation);
            float x = outVector.x;
            outVector.x = Math.abs(scaleX * cosX) * x
                    + Math.abs(scaleY * (-sinX)) * outVector.y;
            outVector.y = Math.abs(scaleX * (sinX)) * x
                    + Math.abs(scaleY * cosX) * outVector.y;
        } else if ((flags & 2) != 0) {
            outVector.x *= scaleX;
            outVector.y *= scaleY;
        }
    }

    @Override
    public final void transformPointsWithW(float[] points, int offset,
                                           int step, int padding) {
        // Only the first point's fourth component is read; when it is zero, no point in the run is
        // touched.
        if (points[offset + 3] != 0) {
            padding -= 2;
            for (int i = 0; i < step; i++) {
                points[offset] = scaleX * points[offset] + tx;
                offset += 1;
                points[offset] = scaleY * points[offset] + ty;
                offset += 1;
                points[offset] += tz;
                offset += padding;
            }
        }
    }

    @Override
    public final void translate(int flags, float tx, float ty, float tz) {
        // With flags 0 the offset is multiplied by the current scale, so scaleX 2 and tx 3 add 6.
        // Otherwise the offset is added as given. tz is never scaled.
        if (flags == 0) {
            this.tx += scaleX * tx;
            this.ty += scaleY * ty;
        } else {
            this.tx += tx;
            this.ty += ty;
        }
        this.tz += tz;
        this.flags |= 1;
    }

    @Override
    public float getAxis(int axis) {
        // Only the z axis has an angle; other axes report 0.
        if (axis == 2) {
            return rotation;
        } else {
            return 0;
        }
    }

    @Override
    public void getArray(float[] outQuat) {
        // Writes [angle, 0, 0, 1], the same layout setColor reads, so passing it back restores the
        // angle.
        outQuat[0] = rotation;
        outQuat[1] = 0;
        outQuat[2] = 0;
        outQuat[3] = 1;
    }

    @Override
    public final int decompose(Vector3 scale, float[] quat, Vector3 translation) {
        // Returns 2, the rotation kind setFull accepts, so the three outputs can be fed back into
        // setFull.
        scale.x = scaleX;
        scale.y = scaleY;
        scale.z = 1f;
        getArray(quat);
        translation.x = tx;
        translation.y = ty;
        translation.z = tz;
        return 2;
    }

    @Override
    public float getScaleAxis(int axis) {
        // z and any unknown axis report 1.
        switch (axis) {
            case 1:
                return scaleY;
            case 0:
                return scaleX;
        }
        return 1f;
    }

    protected void copyScaledFrom(ScaledTransform other) {
        // The super call copies translation and the whole flag word.
        super.copyFrom(other);
        this.scaleX = other.scaleX;
        this.scaleY = other.scaleY;
        this.rotation = other.rotation;
    }

    @Override
    public void getScaleVec(Vector3 scale) {
        scale.x = this.scaleX;
        scale.y = this.scaleY;
        scale.z = 1f;
    }

    @Override
    public final void getScaleArray(float[] outScale) {
        outScale[0] = scaleX;
        outScale[1] = scaleY;
        outScale[2] = 1f;
    }

    @Override
    public final float getUniformScale() {
        // Returns 1 only when both scales are exactly 1. Any other pair returns Float.MAX_VALUE,
        // even an equal pair such as (2, 2).
        if (scaleX != 1 || scaleY != 1) {
            return Float.MAX_VALUE;
        }
        return 1;
    }

    @Override
    public Transform getChild(int reason) {
        // The reason argument is ignored.
        if (scaledPool[scaledPoolIndex] == null) {
            scaledPool[scaledPoolIndex] = new ScaledTransform();
        }
        return scaledPool[scaledPoolIndex++];
    }

    @Override
    public int getKind() {
        return 1;
    }

    @Override
    public void setFlag(int flag) {
        // Ignores its argument and gives back the most recently handed-out pool entry.
        scaledPoolIndex--;
    }

    @Override
    public void setRotation(int type, float angle, float i, float v, float k) {
        // Adds to the current angle, while setColor replaces it; a zero angle or a non-z axis
        // changes nothing.
        if (angle != 0) {
            if (i == 0 && v == 0) {
                if (k < 0) {
                    rotation -= angle;
                } else {
                    rotation += angle;
                }
                flags |= 4;
            }
        }
    }

    @Override
    public final void scaleBy(int coords, float sx, float sy, float sz) {
        // Here coords 1 scales the stored translation, while TranslatedTransform.scaleBy does that
        // for coords 0. The scale factors are multiplied in either way, and sz never reaches the
        // scale.
        if (coords == 1) {
            tx *= sx;
            ty *= sy;
            tz *= sz;
        }
        scaleX *= sx;
        scaleY *= sy;
        flags |= 2;
    }

    @Override
    protected void copyFromTransform(Transform transform) {
        // Needs a ScaledTransform; any other type fails the cast.
        copyScaledFrom((ScaledTransform) transform);
    }
}
