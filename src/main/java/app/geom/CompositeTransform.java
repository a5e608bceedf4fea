/*
 * Keeps scale, translation and an optional raw float array as separate fields, plus an optional
 * child Matrix4, and folds them on demand into one cached Matrix4. All point transforms, visits
 * and matrix exports delegate to that cached matrix. Every mutator bumps the short version
 * counter, and getMatrixOrNull rebuilds the cache only when version differs from cachedVersion, so
 * a mutator that skipped the bump would leave the cache stale. Flag bit 1 marks translation, 2
 * scale and 4 the raw array; setMatrix also ORs the child's type into flags, so the reset methods
 * consult the child's flags before clearing a bit.
 */
package app.geom;

import app.geometry.Sphere3D;
import app.util.ArrayUtil;
import app.vecmath.Vector3;

/**
 * Transform built from its own scale, translation and array data, optionally combined with a child matrix.
 */
public abstract class CompositeTransform extends BaseTransform {

    protected static final Matrix4 SCRATCH_MATRIX = new Matrix4();
    private static final Vector3 tmpVec = new Vector3();
    private float translateX;
    private float translateY;
    private float translateZ;
    private float scaleX;
    private float scaleY;
    private float scaleZ;
    float[] rawArray;
    protected Matrix4 child;
    /**
     * Holds this transform's own parts combined with child; it is rebuilt in place rather than
     * reallocated.
     */
    private Matrix4 cachedMatrix;
    /**
     * Incremented by each mutation and compared with cachedVersion to decide whether cachedMatrix
     * must be rebuilt.
     */
    short version;
    private short cachedVersion;

    public CompositeTransform(int type) {
        // Bit 0x20 is added to the subclass's type; getType masks with 15, so the bit never shows
        // there.
        super(type | 0x20);
        this.scaleX = 1.0f;
        this.scaleY = 1.0f;
        this.scaleZ = 1.0f;
        this.cachedMatrix = new Matrix4();
        this.version = 0;
        // Starts at -1 while version is 0, so the first getMatrixOrNull call always builds the
        // cache.
        this.cachedVersion = -1;
    }

    public CompositeTransform(CompositeTransform other) {
        super(other);
        copyState(other);
    }

    /**
     * Derives the translation, scale and array bits from the field values alone, ignoring bits
     * ORed in from the child; scale is tested on each component minus 1, so only a departure from
     * 1 counts.
     */
    private int computeFlags() {
        int flags = 0;

        if (!Vector3.allZero(this.translateX, this.translateY, this.translateZ)) {
            flags = 0 | 1;
        }

        if (!Vector3.allZero(this.scaleX - 1.0f, this.scaleY - 1.0f, this.scaleZ - 1.0f)) {
            flags |= 2;
        }

        if (this.rawArray != null) {
            flags |= 4;
        }

        return flags;
    }

    /**
     * Returns the same value as the array flag bit.
     */
    public static int getFlagsConstant() {
        return 4;
    }

    /**
     * @param other Object to clone from.
     */
    private void copyState(CompositeTransform other) {
        // reuseOrCopy copies into an existing cachedMatrix or child instance, creates one when
        // this side has none, and returns null when other has none.
        this.cachedMatrix = (Matrix4) reuseOrCopy(this.cachedMatrix, other.cachedMatrix);
        this.translateX = other.translateX;
        this.translateY = other.translateY;
        this.translateZ = other.translateZ;
        this.scaleX = other.scaleX;
        this.scaleY = other.scaleY;
        this.scaleZ = other.scaleZ;
        this.rawArray = ArrayUtil.copyArray(other.rawArray, this.rawArray);
        this.child = (Matrix4) reuseOrCopy(this.child, other.child);
        // The copied cache reflects other's state rather than this object's version count, so
        // bumping version forces a rebuild from the copied fields on next use.
        ++this.version;
    }

    /**
     * Clears all current data.
     */
    @Override
    public void reset() {
        // Clears every flag bit, including any ORed in from the child; rawArray stays allocated
        // and unchanged, and the child is reset but kept.
        this.flags = 0;
        this.translateX = 0.0f;
        this.translateY = 0.0f;
        this.translateZ = 0.0f;
        this.scaleX = 1.0f;
        this.scaleY = 1.0f;
        this.scaleZ = 1.0f;
        if (this.child != null) {
            this.child.reset();
        }

        ++this.version;
    }

    /**
     * Sets the value of the raw array at the specified index, allocating the array first if needed.
     *
     * @param index Index of the array to set.
     * @param value New value to set the array element too.
     */
    @Override
    public final void setFloatAt(int index, float value) {
        if (this.rawArray == null) {
            // The write below relies on allocateMatrix having created rawArray.
            allocateMatrix();
        }

        this.rawArray[index] = value;
        this.flags |= 4;
        ++this.version;
    }

    /**
     * Clears the array flag unless the child matrix has flag 1 set.
     */
    @Override
    public void clearArray() {
        if (this.child == null || (this.child.flags & 1) == 0) {
            this.flags &= ~4;
        }

        ++this.version;
    }

    /**
     * Sets scale, array data and translation at once.
     *
     * @param x        Scaling in the x-direction.
     * @param y        Scaling in the y-direction.
     * @param z        Scaling in the z-direction.
     * @param rotation Array data, used only when flag 4 is set.
     * @param arrayLen If equal to the value returned by {@link #getMatrixFlags()} the received array is copied into the
     *                 raw array; if 2 its first four values are passed to {@link #setColor}.
     * @param dx       Translation in the x-direction.
     * @param dy       Translation in the y-direction.
     * @param dz       Translation in the z-direction.
     * @param flags    Bit flags of the data to set; the lowest three bits are merged into this transform's flags.
     */
    @Override
    public void setFull(float x, float y, float z, float[] rotation, int arrayLen, float dx, float dy, float dz, int flags) {
        this.scaleX = x;
        this.scaleY = y;
        this.scaleZ = z;
        // If the incoming flags lack the array bit, this transform's array bit is dropped when
        // set. Otherwise the whole array is copied when arrayLen equals getMatrixFlags(), which
        // needs rotation to be at least rawArray.length long. Any arrayLen other than that or 2
        // leaves the array data untouched.
        if ((flags & 4) == 0) {
            if ((this.flags & 4) != 0) {
                clearArray();
            }
        } else if (arrayLen == this.getMatrixFlags()) {
            System.arraycopy(rotation, 0, this.rawArray, 0, this.rawArray.length);
        } else if (arrayLen == 2) {
            this.setColor(rotation[0], rotation[1], rotation[2], rotation[3]);
        }

        this.translateX = dx;
        this.translateY = dy;
        this.translateZ = dz;
        this.flags |= (short) (flags & 7);
        ++this.version;
    }

    @Override
    public void setScale(float scaleX, float scaleY, float scaleZ) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.scaleZ = scaleZ;
        this.flags |= 2;
        ++this.version;
    }

    @Override
    public void setScaleAxis(int axis, float value) {
        this.flags |= 2;
        ++this.version;
        // Any axis other than 1 or 2, including 0 and out-of-range values, writes x;
        // setTranslationAxis maps axes the same way.
        switch (axis) {
            default:
                this.scaleX = value;
                break;
            case 1:
                this.scaleY = value;
                break;
            case 2:
                this.scaleZ = value;
        }

    }

    @Override
    public void setTranslation(float x, float y, float z) {
        this.translateX = x;
        this.translateY = y;
        this.translateZ = z;
        this.flags |= 1;
        ++this.version;
    }

    @Override
    public final void setTranslationAxis(int axis, float value) {
        this.flags |= 1;
        ++this.version;
        switch (axis) {
            default:
                this.translateX = value;
                break;
            case 1:
                this.translateY = value;
                break;
            case 2:
                this.translateZ = value;
        }

    }

    @Override
    public void resetTranslation() {
        // Bit 1 is kept while the child still carries its own translation bit, so flags keep
        // describing the combined transform; the own translation is zeroed either way.
        if (this.child == null || (this.child.flags & 1) == 0) {
            this.flags &= ~1;
        }

        this.translateX = 0.0f;
        this.translateY = 0.0f;
        this.translateZ = 0.0f;
        ++this.version;
    }

    @Override
    public final void setUniformTranslation(float value) {
        // Only x changes; y and z keep their current values.
        this.translateX = value;
        this.flags |= 1;
        ++this.version;
    }

    @Override
    public final void visit(Sphere3D sphere3D) {
        // Delegates to the cached combined matrix, rebuilding it first if anything changed since
        // the last build; the other delegating methods below work the same way.
        this.getMatrixOrNull().visit(sphere3D);
    }

    @Override
    public void transformPoints2D(float[] array, int index, int count, int type, int stride) {
        this.getMatrixOrNull().transformPoints2D(array, index, count, type, stride);
    }

    @Override
    public final void getTranslation(Vector3 out, int flags) {
        this.getMatrixOrNull().getTranslation(out, flags);
    }

    @Override
    public final void transformPoints3D(float[] array, int index, int count, int type, int stride) {
        this.getMatrixOrNull().transformPoints3D(array, index, count, type, stride);
    }

    @Override
    public final void getRotation(Vector3 vec) {
        this.getMatrixOrNull().getRotation(vec);
    }

    @Override
    public Transform copy(int type) {
        // Type 1 yields a copy of the combined matrix; any other type clones this composite with
        // its parts still separate.
        return type == 1 ? this.getMatrixOrNull().copy(1) : (Transform) this.copy();
    }

    @Override
    public final void transformPointsWithW(float[] array, int index, int count, int stride) {
        this.getMatrixOrNull().transformPointsWithW(array, index, count, stride);
    }

    @Override
    protected final Matrix4 getMatrixOrNull() {
        if (this.version != this.cachedVersion) {
            this.cachedVersion = this.version;
            int flags = 0;
            // Without a child, flags holds exactly this transform's own bits; with one, setMatrix
            // may have ORed the child's bits in, so the own bits are recomputed from the fields.
            if (this.child == null) {
                flags = this.flags;
            } else {
                flags = this.computeFlags();
            }

            // Picks the builder for the bits present: flags 1 with translation (5,0,0) calls
            // setTranslationFresh(5,0,0), and 3 builds scale plus translation. An array without
            // scale uses setRotationTranslation, and an array with scale goes to setFull, which
            // receives the whole flags field.
            if (flags != 0) {
                if (flags == 1) {
                    this.cachedMatrix.setTranslationFresh(this.translateX, this.translateY, this.translateZ);
                } else if (flags == 2) {
                    this.cachedMatrix.setScaleOnly(this.scaleX, this.scaleY, this.scaleZ);
                } else if (flags == 3) {
                    this.cachedMatrix.setScaleTranslation(this.scaleX, this.scaleY, this.scaleZ, this.translateX, this.translateY, this.translateZ);
                } else if ((flags & 2) == 0) {
                    this.cachedMatrix.setRotationTranslation(this.rawArray, this.getMatrixFlags(), this.translateX, this.translateY, this.translateZ);
                } else {
                    this.cachedMatrix.setFull(this.scaleX, this.scaleY, this.scaleZ, this.rawArray, this.getMatrixFlags(), this.translateX, this.translateY, this.translateZ, this.flags);
                }
            } else if (this.child == null) {
                this.cachedMatrix.reset();
            }

            if (this.child != null) {
                if (flags == 0) {
                    this.cachedMatrix.copyFrom(this.child);
                } else {
                    // Combines the own matrix with the child and stores the product back in
                    // cachedMatrix.
                    Matrix4.multiplyInto(this.cachedMatrix, this.child, this.cachedMatrix);
                }
            }
        }

        return this.cachedMatrix;
    }

    @Override
    public void translate(int method, float transX, float transY, float transZ) {
        // method is ignored; the deltas are added to the current translation, e.g. (1,2,3) plus
        // (1,0,0) gives (2,2,3).
        this.setTranslation(this.translateX + transX, this.translateY + transY, this.translateZ + transZ);
    }

    @Override
    public final float getAxis(int index) {
        // Returns 0 when no array is allocated; otherwise index must lie within rawArray.
        return this.rawArray == null ? 0.0f : this.rawArray[index];
    }

    @Override
    public final float getComponent(int component) {
        return this.getMatrixOrNull().getComponent(component);
    }

    @Override
    public final int decompose(Vector3 outScale, float[] outRotation, Vector3 outTranslation) {
        outScale.x = this.scaleX;
        outScale.y = this.scaleY;
        outScale.z = this.scaleZ;
        if (this.rawArray != null) {
            // outRotation must hold at least rawArray.length values; with no array it is left
            // untouched.
            System.arraycopy(this.rawArray, 0, outRotation, 0, this.rawArray.length);
        }
        outTranslation.x = this.translateX;
        outTranslation.y = this.translateY;
        outTranslation.z = this.translateZ;
        // applyTransform passes this result back to setFull as its arrayLen argument.
        return this.getMatrixFlags();
    }

    @Override
    public float getScaleAxis(int index) {
        switch (index) {
            case 0:
                return this.scaleX;
            case 1:
                return this.scaleY;
            default:
                return this.scaleZ;
        }
    }

    @Override
    public void setRotation(float x, float y, float z, float w) {
        // The child is cleared first and translation and scale return to defaults, so the four
        // values become the only data; they go to setColor.
        this.clearMatrix();
        this.resetTranslation();
        this.resetScale();
        this.setColor(x, y, z, w);
    }

    @Override
    public void getScaleVec(Vector3 vec) {
        vec.x = this.scaleX;
        vec.y = this.scaleY;
        vec.z = this.scaleZ;
    }

    @Override
    public void getScaleArray(float[] out) {
        out[0] = this.scaleX;
        out[1] = this.scaleY;
        out[2] = this.scaleZ;
    }

    /**
     * Must leave rawArray non-null, because setFloatAt writes into it right after calling this.
     */
    protected abstract void allocateMatrix();

    @Override
    public final float getUniformScale() {
        if ((this.flags & 2) == 0) {
            return 1.0f;
        } else {
            // Float.MAX_VALUE marks a non-uniform scale: (2,2,2) gives 2 and (2,3,2) gives
            // MAX_VALUE. Without the scale bit the answer is 1, whatever the fields hold.
            return this.scaleX == this.scaleY && this.scaleY == this.scaleZ ? this.scaleX : Float.MAX_VALUE;
        }
    }

    /**
     * Returns the live child; editing it directly does not bump version, so the cached combined
     * matrix will not see the change.
     */
    public final Matrix4 getChild() {
        return this.child;
    }

    @Override
    public Transform getChild(int index) {
        // Only index 1 is answered, from the cached matrix's child 0 without rebuilding the cache
        // first; every other index gives null.
        return index == 1 ? this.cachedMatrix.getChild(0) : null;
    }

    public final int getChildFlags() {
        return this.child == null ? 0 : this.child.flags;
    }

    protected abstract int getMatrixFlags();

    @Override
    public final void toMatrix(float[] out, int additionalFlags) {
        this.getMatrixOrNull().toMatrix(out, additionalFlags);
    }

    @Override
    public float getTranslationAxis(int axis) {
        switch (axis) {
            case 0:
                return this.translateX;
            case 1:
                return this.translateY;
            default:
                return this.translateZ;
        }
    }

    @Override
    public void getTranslationVec(Vector3 out) {
        out.x = this.translateX;
        out.y = this.translateY;
        out.z = this.translateZ;
    }

    public void clearMatrix() {
        // A null array sends setMatrix down its clearing branch.
        this.setMatrix((float[]) null, 0);
    }

    protected void copyFromComposite(CompositeTransform other) {
        // Flags are taken from other before copyState, because copyState does not copy them.
        this.flags = other.flags;
        this.copyState(other);
    }

    @Override
    public void toMatrixAt(float[] out, int index) {
        // Writes only the three translation components starting at index; the rest of out is
        // untouched.
        out[index + 0] = this.translateX;
        out[index + 1] = this.translateY;
        out[index + 2] = this.translateZ;
    }

    /**
     * Clears the scale component by setting it to 1.
     */
    public void resetScale() {
        if (this.child == null || (this.child.flags & 2) == 0) {
            this.flags &= ~2;
        }

        this.scaleX = 1.0f;
        this.scaleY = 1.0f;
        this.scaleZ = 1.0f;
        ++this.version;
    }

    /**
     * Passes 0 to the cached matrix's setFlag when called with 1.
     *
     * @param flag Flag value.
     */
    @Override
    public void setFlag(int flag) {
        if (flag == 1) {
            this.cachedMatrix.setFlag(0);
        }

    }

    @Override
    public void scaleBy(int method, float scaleX, float scaleY, float scaleZ) {
        // method is ignored; the factors multiply the current scale per axis, e.g. (2,1,1) times
        // (3,3,3) gives (6,3,3).
        this.setScale(this.scaleX * scaleX, this.scaleY * scaleY, this.scaleZ * scaleZ);
    }

    public void setMatrix(float[] array, int type) {
        // A non-null array with a nonzero type installs or refreshes the child and ORs type into
        // flags. Anything else empties the child and drops each own bit whose fields are back at
        // their defaults.
        if (array != null && type != 0) {
            if (this.child == null) {
                // The child is created on first use and kept, so later calls load into the same
                // instance.
                this.child = new Matrix4();
            }

            this.child.setFromArray(array, type);
            this.flags |= (short) type;
        } else {
            if (this.child != null) {
                this.child.reset();
            }

            if (this.rawArray == null) {
                this.flags &= ~4;
            }

            if (this.scaleX == 1.0f && this.scaleY == 1.0f && this.scaleZ == 1.0f) {
                this.flags &= ~2;
            }

            if (this.translateX == 0.0f && this.translateY == 0.0f && this.translateZ == 0.0f) {
                this.flags &= ~1;
            }
        }

        ++this.version;
    }
}
