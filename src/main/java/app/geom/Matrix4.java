/*
 * Represents a 4x4 float transform as a 3x3 rotation/scale block, a translation column and a
 * bottom perspective row, plus a flags bitmask in which the code uses 1 for translation, 2 for
 * scale, 4 for rotation and 8 for the perspective row. Setters write entries and set or replace
 * the matching bits. Many readers and combiners (multiplyInto, setProduct, translate, scaleBy, the
 * point transforms, inversion) test those bits to skip parts, treating them as identity, so
 * entries and flags must be kept in step. Products go through multiplyInto, which turns trivial
 * cases into copies or translate calls and sends the rest to setProduct. Inverses go through
 * invertFrom, which picks a rigid, affine or full 4x4 inverse. Static scratch vectors and matrices
 * and a small stack-ordered pool are shared by every instance.
 */
package app.geom;

import app.geometry.Sphere3D;
import app.math.MathUtil;
import app.quaternion.QuaternionUtil;
import app.vecmath.Vector3;

public final class Matrix4 extends BaseTransform
{
    // ── Matrix entries ───────────────────────────────────────────────────
    // Rotation / scale part (indices 0,1,2 / 4,5,6 / 8,9,10)
    private float m00, m01, m02;
    private float m10, m11, m12;
    private float m20, m21, m22;
    // Translation column (indices 3, 7, 11)
    private float tx, ty, tz;
    // Perspective row (indices 12, 13, 14, 15)
    private float px, py, pz, pw;

    // ── Pool ──────────────────────────────────────────────────────
    private static final Matrix4[] pool = new Matrix4[16];
    /**
     * Index of the next pool slot to hand out; obtain moves it up and recycle moves it down, so
     * the pool works as a stack.
     */
    private static int poolIndex = 0;

    public static Matrix4 obtain(int unused)
    {
        // The slot's matrix is created on first use and reused after that, and the argument is
        // never read. A reused matrix keeps whatever entries and flags its last user left, so a
        // caller has to set it fully before relying on it.
        if (pool[poolIndex] == null) pool[poolIndex] = new Matrix4();
        return pool[poolIndex++];
    }

    public static void recycle(int unused)
    {
        // Only steps the index back and ignores its argument, so matrices must be returned in the
        // reverse order of obtain. The last one obtained is the next one handed out again.
        poolIndex--;
    }
    // ── Identity ──────────────────────────────────────────────────────────
    public Matrix4()
    {
        super(15);
        // Fields start at zero, so setting the diagonal and pw to one is enough to make the
        // identity.
        m00 = m11 = m22 = pw = 1.0f;
    }

    public Matrix4(Matrix4 src)
    {
        super(src);
        // super(src) runs first and copyFrom then overwrites all sixteen entries and the flags, so
        // the copy matches src in every part the shortcut paths read.
        copyFrom(src);
    }

    @Override
    public Object copy()
    {
        return new Matrix4(this);
    }

    public void copyFrom(Matrix4 src)
    {
        // Copies every entry whatever the flags say, so stale entries in this matrix cannot
        // survive under bits that src has cleared.
        m00 = src.m00;
        m01 = src.m01;
        m02 = src.m02;
        m10 = src.m10;
        m11 = src.m11;
        m12 = src.m12;
        m20 = src.m20;
        m21 = src.m21;
        m22 = src.m22;
        tx = src.tx;
        ty = src.ty;
        tz = src.tz;
        px = src.px;
        py = src.py;
        pz = src.pz;
        pw = src.pw;
        flags = src.flags;
    }

    @Override
    protected void copyFromTransform(Transform src)
    {
        // The cast means a Transform of another concrete type fails here with a
        // ClassCastException.
        copyFrom((Matrix4) src);
    }

    // ── Static helpers ────────────────────────────────────────────────────

    /**
     * dst = left * right, with shortcuts for identity and translation-only operands.
     */
    public static final void multiplyInto(Matrix4 dst, Matrix4 right, Matrix4 left)
    {
        // Mind the argument order: the second parameter is the right operand and the third is the
        // left, so multiplyInto(m, b, m) makes m = m * b. Each branch touches dst only when dst is
        // not already the operand it would copy, which is why dst may alias either input.
        short leftFlags = left.flags;
        short rightFlags = right.flags;
        int combined = leftFlags | rightFlags;
        if (combined == 0)
        {
            // Both flags are zero, so both operands are identity. If dst is one of them, dst
            // already holds the answer.
            if (dst != left && dst != right) dst.reset();
        }
        else if (leftFlags == 0)
        {
            // The left operand is identity, so the product is just right.
            if (dst != right) dst.copyFrom(right);
        }
        else if (rightFlags == 0)
        {
            if (dst != left) dst.copyFrom(left);
        }
        else if (combined == 1)
        {
            // Both are pure translations; read right before dst may overwrite it
            float x = right.tx;
            float y = right.ty;
            float z = right.tz;
            // The translations of two pure translations add. right's translation was saved first
            // because dst may be right and the copy from left would overwrite it.
            if (dst != left) dst.copyFrom(left);
            dst.tx = left.tx + x;
            dst.ty = left.ty + y;
            dst.tz = left.tz + z;
        }
        else if (leftFlags == 1)
        {
            // Only translation on the left: T * R equals R with the translation applied on the
            // outer side, which translate(1, ...) does. Example: a left translation of (1, 2, 3)
            // times a pure rotation gives that rotation with a translation column of (1, 2, 3).
            float x = left.tx;
            float y = left.ty;
            float z = left.tz;
            if (dst != right) dst.copyFrom(right);
            dst.translate(1, x, y, z);
        }
        else if (rightFlags == 1)
        {
            // Only translation on the right: L * T adds L's 3x3 times (x, y, z) to L's
            // translation, which is translate(0, ...).
            float x = right.tx;
            float y = right.ty;
            float z = right.tz;
            if (dst != left) dst.copyFrom(left);
            dst.translate(0, x, y, z);
        }
        else
        {
            // Both sides carry more than translation, so the full product is needed.
            dst.setProduct(left, right);
        }
    }

    private void clearPerspective()
    {
        // Restores the bottom row to (0, 0, 0, 1). Callers use it before storing an affine result
        // whenever bit 8 is set, so no old projection entries remain.
        px = 0;
        py = 0;
        pz = 0;
        pw = 1;
    }

    @Override
    public void reset()
    {
        // Full identity with flags 0, so every shortcut path later treats the matrix as untouched.
        m00 = 1;
        m01 = 0;
        m02 = 0;
        m10 = 0;
        m11 = 1;
        m12 = 0;
        m20 = 0;
        m21 = 0;
        m22 = 1;
        tx = 0;
        ty = 0;
        tz = 0;
        px = 0;
        py = 0;
        pz = 0;
        pw = 1;
        flags = 0;
    }

    /**
     * Resets the 3x3 part to identity and clears the rotation flag.
     */
    @Override
    public void clearArray()
    {
        // Leaves the translation column, the perspective row and the scale bit as they are; only
        // the 3x3 entries and the rotation bit change.
        m00 = 1;
        m01 = 0;
        m02 = 0;
        m10 = 0;
        m11 = 1;
        m12 = 0;
        m20 = 0;
        m21 = 0;
        m22 = 1;
        flags &= ~4;
    }

    public void setPerspective(float fovY, float aspect, float zNear, float zFar)
    {
        // Standard symmetric projection with the camera looking down negative z. Example: fovY of
        // pi/2, aspect 1, zNear 1, zFar 3 gives ct = 1, m00 = m11 = 1, m22 = -2 and tz = -3. A
        // point at z = -1 maps to clip z -1 with w 1, and a point at z = -3 maps to clip z 3 with
        // w 3, so depth runs from -1 to 1.
        float ct = (float) Math.tan(fovY / 2.0f);
        float clip = zFar - zNear;
        m00 = 1.0f / (ct * aspect);
        m01 = 0;
        m02 = 0;
        tx = 0;
        m10 = 0;
        m11 = 1.0f / ct;
        m12 = 0;
        ty = 0;
        m20 = 0;
        m21 = 0;
        m22 = -(zNear + zFar) / clip;
        tz = (-2.0f * zFar * zNear) / clip;
        px = 0;
        py = 0;
        pz = -1;
        pw = 0;
        // All four bits are set so that no shortcut path skips any entry of a projection matrix.
        flags = 15;
    }


    public void setFrustum(float left, float right, float bottom, float top, float zNear, float zFar)
    {
        // Builds a possibly asymmetric frustum from the near-plane rectangle. Example: left -1,
        // right 3, zNear 1 gives rl = 4, m00 = 0.5 and m02 = 0.5; the nonzero m02 shifts x by
        // depth to move the view off centre.
        float dn = 2.0f * zNear;
        float rl = right - left;
        m00 = dn / rl;
        m01 = 0;
        m02 = (right + left) / rl;
        tx = 0;
        m10 = 0;
        float tb = top - bottom;
        m11 = dn / tb;
        m12 = (top + bottom) / tb;
        ty = 0;
        m20 = 0;
        m21 = 0;
        float nf = zFar - zNear;
        m22 = -(zFar + zNear) / nf;
        tz = (-2.0f * zFar * zNear) / nf;
        px = 0;
        py = 0;
        pz = -1;
        pw = 0;
        flags = 15;
    }

    public void setOrthographic(float ortho_view_height, float aspect, float zNear, float zFar)
    {
        float clip = zFar - zNear;
        // The view is ortho_view_height tall and aspect times that wide. Example: height 2, aspect
        // 2, zNear 1, zFar 11 gives m00 = 0.5, m11 = 1, m22 = -0.2 and tz = -1.2, so z = -1 maps
        // to -1 and z = -11 maps to 1.
        m00 = 2.0f / (aspect * ortho_view_height);
        m01 = 0;
        m02 = 0;
        tx = 0;
        m10 = 0;
        m11 = 2.0f / ortho_view_height;
        m12 = 0;
        ty = 0;
        m20 = 0;
        m21 = 0;
        m22 = -2.0f / clip;
        tz = -(zNear + zFar) / clip;
        px = 0;
        py = 0;
        pz = 0;
        pw = 1;
        // The bottom row stays (0, 0, 0, 1) here, yet all four bits are set, so every path still
        // treats every entry as live.
        flags = 15;
    }

    // ── Offset / off-axis perspective ─────────────────────────────────────────

    /**
     * Off-axis perspective projection matrix via the frustum approach.
     * <p>
     * The {@code offsetX} shifts the frustum horizontally.
     * At {@code offsetX = 0} this generates the same matrix as
     * {@link #setPerspective(float, float, float, float)}.
     *
     * @param fovY        vertical field of view in radians
     * @param aspect      width / height of the viewport
     * @param zNear       near clip plane distance
     * @param zFar        far clip plane distance
     * @param screenDist  distance from the viewer to the screen plane
     * @param offsetX     horizontal offset at the screen plane
     */
    public void setPerspectiveOffset(float fovY, float aspect, float zNear, float zFar,
                                     float screenDist, float offsetX)
    {
        // halfH is half the near-plane height. The offset, given at the screen plane, is scaled to
        // the near plane by similar triangles. Example: zNear 0.1, screenDist 2, offsetX 0.4 gives
        // an offset of 0.02, and both horizontal edges are moved by -0.02.
        float halfH  = (float)(zNear * Math.tan(fovY / 2.0f));
        float offset = offsetX * (zNear / screenDist);
        setFrustum(-halfH * aspect - offset, halfH * aspect - offset, -halfH, halfH, zNear, zFar);
    }

    /**
     * Off-axis perspective projection matrix with the frustum edges given as angles.
     *
     * @param leftAngleRad   angle from the centre ray to the left clip edge (radians)
     * @param rightAngleRad  angle from the centre ray to the right clip edge (radians)
     * @param downAngleRad   angle from the centre ray to the bottom clip edge (radians)
     * @param upAngleRad     angle from the centre ray to the top clip edge (radians)
     * @param zNear          near clip plane distance
     * @param zFar           far clip plane distance
     * @param screenDist     distance from the viewer to the screen plane
     * @param offsetX        horizontal offset at the screen plane
     */
    public void setFrustumAngles(float leftAngleRad, float rightAngleRad,
                                 float downAngleRad, float upAngleRad,
                                 float zNear, float zFar,
                                 float screenDist, float offsetX)
    {
        // Each angle becomes a near-plane extent through zNear * tan(angle). Example: four angles
        // of pi/4 with zNear 1 give extents of 1 on every side.
        float l  = (float)(zNear * Math.tan(leftAngleRad));
        float r  = (float)(zNear * Math.tan(rightAngleRad));
        float dn = (float)(zNear * Math.tan(downAngleRad));
        float up = (float)(zNear * Math.tan(upAngleRad));
        float offset = offsetX * (zNear / screenDist);
        // The left and bottom edges are negated extents, and the scaled offset is added to both
        // horizontal edges, so the frustum width stays r + l.
        setFrustum(-l + offset, r + offset, -dn, up, zNear, zFar);
    }

    /**
     * Sets scale, rotation and translation at once. Bits of {@code info} select the parts
     * (4 = rotation, 2 = scale); {@code rotMode} 0 is a quaternion, 1 Euler angles
     * [x, y, z], anything else an axis-angle [angle, x, y, z].
     */
    @Override
    public void setFull(float sx, float sy, float sz,
                        float[] rot, int rotMode,
                        float tx, float ty, float tz,
                        int info)
    {
        // Bit 8 is about to be dropped from flags, so any projection row is reset first and the
        // row then matches the flags.
        if ((flags & 8) != 0) clearPerspective();
        // Without the rotation bit the 3x3 part starts from identity, so the optional scale below
        // lands on a clean diagonal.
        if ((info & 4) == 0) clearArray();
        else if (rotMode == 0)
            setRotationFromQuat(rot[0], rot[1], rot[2], rot[3]);
        else if (rotMode == 1)
            setEulerAngles(rot[2], rot[0], rot[1]);
        else
            setAxisAngleMatrix(rot[0], rot[1], rot[2], rot[3]);
        if ((info & 2) != 0) {
            // Multiplying whole columns gives rotation times scale, so scale acts before rotation.
            // Example: with no rotation bit and info 2, the identity becomes diag(sx, sy, sz).
            m00 *= sx; m10 *= sx; m20 *= sx;
            m01 *= sy; m11 *= sy; m21 *= sy;
            m02 *= sz; m12 *= sz; m22 *= sz;
        }
        // The translation is always written, even when bit 1 of info is clear.
        this.tx = tx; this.ty = ty; this.tz = tz;
        // Only the translation, scale and rotation bits of info are kept, which matches the
        // perspective row cleared above.
        flags   = (short)(info & 0x7);
    }

    /**
     * Sets rotation plus translation.
     *
     * @param rot  rotation array: [x,y,z,w] for a quaternion or [x,y,z] Euler angles
     * @param mode 0 for a quaternion, anything else for Euler angles
     */
    public void setRotationTranslation(float[] rot, int mode, float tx, float ty, float tz)
    {
        // The rotation fully replaces the 3x3 part, and the perspective row is restored if it was
        // in use.
        if ((flags & 8) != 0) clearPerspective();
        if (mode == 0)
            setRotationFromQuat(rot[0], rot[1], rot[2], rot[3]);
        else
            setEulerAngles(rot[2], rot[0], rot[1]);
        this.tx = tx; this.ty = ty; this.tz = tz;
        // Rotation plus translation. Any earlier scale bit is dropped because the rotation
        // overwrote the whole 3x3 part.
        flags = 5;
    }

    @Override
    public void setScale(float x, float y, float z)
    {
        // Only the diagonal is written; off-diagonal entries, the translation and the other bits
        // are kept, so on a rotated matrix this replaces three entries of the rotation.
        m00 = x;
        m11 = y;
        m22 = z;
        flags |= 2;
    }

    /**
     * Sets a pure scale, resetting first unless the matrix is already scale-only.
     */
    public void setScaleOnly(float x, float y, float z)
    {
        // A matrix whose flags are exactly 2 already has zero off-diagonals and no translation, so
        // the reset can be skipped. Any other state is cleared to identity first.
        if (flags != (short) 2) reset();
        setScale(x, y, z);
    }

    /**
     * Sets a scale plus translation, resetting first unless the matrix is already of that kind.
     */
    public void setScaleTranslation(float sx, float sy, float sz, float tx, float ty, float tz)
    {
        // The reset is skipped only when flags are exactly 3, which leaves just the diagonal and
        // the translation to overwrite.
        if (flags != (short) 3) reset();
        m00 = sx;
        m11 = sy;
        m22 = sz;
        this.tx = tx;
        this.ty = ty;
        this.tz = tz;
        flags = 3;
    }

    @Override
    public void setTranslation(float x, float y, float z)
    {
        // Only the translation column changes; the bit is ORed in, so the other parts keep their
        // meaning.
        tx = x;
        ty = y;
        tz = z;
        flags |= 1;
    }

    public void setTranslationFresh(float x, float y, float z)
    {
        // As in setScaleOnly, reset is skipped only when the matrix is already translation-only.
        if (flags != (short) 1) reset();
        setTranslation(x, y, z);
    }

    @Override
    public void setUniformTranslation(float x)
    {
        // Only tx is written; ty and tz keep their current values.
        tx = x;
        flags |= 1;
    }

    @Override
    public void resetTranslation()
    {
        // Clearing the bit together with the entries keeps the translation shortcuts in
        // multiplyInto and setProduct consistent.
        tx = 0;
        ty = 0;
        tz = 0;
        flags &= ~1;
    }

    @Override
    public void translate(int order, float x, float y, float z)
    {
        // Order 0 multiplies on the right (this * T), so the offset is first carried through the
        // 3x3 part and then added to the translation.
        if (order == 0)
        {
            // With the rotation bit, the full 3x3 product is taken. Example: a 90 degree turn
            // about z with m01 = -1 and m10 = 1 moves a translate of (1, 0, 0) into tx += 0, ty +=
            // 1.
            if ((flags & 4) != 0)
            {
                tx += m00 * x + m01 * y + m02 * z;
                ty += m10 * x + m11 * y + m12 * z;
                tz += m20 * x + m21 * y + m22 * z;
            }
            else if ((flags & 2) == 0)
            {
                tx += x;
                ty += y;
                tz += z;
            }
            else
            {
                // Scale without rotation means a diagonal 3x3, so each component is scaled on its
                // own axis.
                tx += m00 * x;
                ty += m11 * y;
                tz += m22 * z;
            }
            // The perspective row picks up the translation as well.
            if ((flags & 8) != 0)
            {
                pw += px * x + py * y + pz * z;
            }
        }
        else
        {
            // Order 1 multiplies on the left (T * this): row i of the result is row i plus the
            // offset's i-th component times the bottom row.
            if ((flags & 8) != 0)
            {
                float mpx = px, mpy = py, mpz = pz, mpw = pw;
                // Each row gains the offset times the perspective row.
                m00 += x * mpx;
                m01 += x * mpy;
                m02 += x * mpz;
                tx += x * mpw;
                m10 += y * mpx;
                m11 += y * mpy;
                m12 += y * mpz;
                ty += y * mpw;
                m20 += z * mpx;
                m21 += z * mpy;
                m22 += z * mpz;
                tz += z * mpw;
            }
            else
            {
                // Without perspective the bottom row is (0, 0, 0, 1), so only the translation
                // column gains the offset.
                tx += x;
                ty += y;
                tz += z;
            }
        }
        // Either order leaves a translation, so bit 1 is set even if the offset was zero.
        flags |= 1;
    }

    public void setFromArray(float[] a, int newFlags)
    {
        // A newFlags of 0 means identity, so the array is not read at all.
        if (newFlags == 0) reset();
        else
        {
            // The array is row-major in the same index order as getComponent: 0 to 2 plus 3 form
            // row one with tx, and so on, ending with the bottom row at 12 to 15.
            m00 = a[0];
            m01 = a[1];
            m02 = a[2];
            tx = a[3];
            m10 = a[4];
            m11 = a[5];
            m12 = a[6];
            ty = a[7];
            m20 = a[8];
            m21 = a[9];
            m22 = a[10];
            tz = a[11];
            px = a[12];
            py = a[13];
            pz = a[14];
            pw = a[15];
            flags = (short) newFlags;
        }
    }

    @Override
    protected void applyMatrix(Matrix4 srcMn)
    {
        // Replaces this matrix entirely, including flags.
        copyFrom(srcMn);
    }

    /**
     * Transposes the 3x3 rotation / scale part in place.
     */
    public void transpose3x3()
    {
        // The diagonal stays in place and flags are untouched; for an orthonormal rotation this
        // gives its inverse.
        float t01 = m01, t02 = m02, t10 = m10, t12 = m12, t20 = m20, t21 = m21;
        m01 = t10;
        m02 = t20;
        m10 = t01;
        m12 = t21;
        m20 = t02;
        m21 = t12;
    }

    /**
     * Scratch objects shared by every instance. A method that uses one must finish with it before
     * a nested call reuses it: setThreeVecs fills D precisely because setTwoVecs writes A, B and
     * C.
     */
    protected static final Vector3 scratchVecA = new Vector3();
    protected static final Vector3 scratchVecB = new Vector3();
    protected static final Vector3 scratchVecC = new Vector3();
    protected static final Vector3 scratchVecD = new Vector3();
    protected static final float[] scratchAngles = new float[3];

    /**
     * Builds a rotation whose negative z axis points along v0, using v1 as the up hint.
     */
    @Override
    public void setTwoVecs(Vector3 v0, Vector3 v1)
    {
        // Columns become yax = normalize(v2 x v1), xax = yax x v2, and -v2. Example: v0 = (0, 0,
        // -1) and v1 = (0, 1, 0) give yax = (1, 0, 0) and xax = (0, 1, 0), with a third column of
        // (0, 0, 1), which is the identity.
        Vector3 v2 = scratchVecC;
        v2.copyFrom(v0);
        v2.normalize();
        Vector3 yax = scratchVecA;
        yax.setCross(v2, v1);
        yax.normalize();
        Vector3 xax = scratchVecB;
        // yax is unit length and perpendicular to the unit v2, so their cross product is already
        // unit length and needs no normalize.
        xax.setCross(yax, v2);
        m00 = yax.x;
        m10 = yax.y;
        m20 = yax.z;
        m01 = xax.x;
        m11 = xax.y;
        m21 = xax.z;
        m02 = -v2.x;
        m12 = -v2.y;
        m22 = -v2.z;
        // Zeroes any old translation. The bits set by this call are replaced by the assignment of
        // flags that follows.
        if ((flags & 1) != 0) setTranslation(0, 0, 0);
        if ((flags & 8) != 0) clearPerspective();
        // The result is a pure rotation, so any earlier scale, translation and perspective bits
        // are dropped.
        flags = 4;
    }

    /// Rotation of angRadians about the unit axis (vx, vy, vz).
    protected void setAxisAngleMatrix(float angRadians, float vx, float vy, float vz)
    {
        // Rodrigues' form for a unit axis. Example: angle pi/2 about (0, 0, 1) gives c = 0, s = 1,
        // m01 = -1, m10 = 1 and m22 = 1, which takes the x axis to the y axis. An axis that is not
        // unit length also scales the result.
        final float c = (float) Math.cos(angRadians);
        final float s = (float) Math.sin(angRadians);
        final float sv0 = s * vx;
        final float sv1 = s * vy;
        final float sv2 = s * vz;
        final float v0v1mc = vx * vy * (1.0f - c);
        final float v0v2mc = vx * vz * (1.0f - c);
        final float v1v2mc = vy * vz * (1.0f - c);
        m00 = c + vx * vx * (1.0f - c);
        m01 = v0v1mc - sv2;
        m02 = v0v2mc + sv1;
        m10 = v0v1mc + sv2;
        m11 = c + vy * vy * (1.0f - c);
        m12 = v1v2mc - sv0;
        m20 = v0v2mc - sv1;
        m21 = v1v2mc + sv0;
        m22 = c + vz * vz * (1.0f - c);
    }

    /// Look from pos towards atVec; if vectors are not normalized it may result in scale.
    @Override
    public void setThreeVecs(Vector3 pos, Vector3 atVec, Vector3 upVec)
    {
        Vector3 zax = scratchVecD;
        // The look direction is atVec - pos. pos adds no translation, because setTwoVecs zeroes
        // it.
        zax.setDifference(atVec, pos);
        setTwoVecs(zax, upVec);
        flags = 4;
    }

    protected void setRotationFromQuat(float qx, float qy, float qz, float qw)
    {
        // Standard unit-quaternion-to-matrix terms, with the doubled products computed once.
        // Example: (0, 0, 0.7071, 0.7071) gives zz2 = zw2 = 1, so m00 = 0, m01 = -1, m10 = 1 and
        // m22 = 1, a 90 degree turn about z.
        float xx2 = (2.0f * qx) * qx;
        float yy2 = (2.0f * qy) * qy;
        float zz2 = (2.0f * qz) * qz;
        float xy2 = (2.0f * qx) * qy;
        float xz2 = (2.0f * qx) * qz;
        float xw2 = (2.0f * qx) * qw;
        float yz2 = (2.0f * qy) * qz;
        float yw2 = (2.0f * qy) * qw;
        float zw2 = (2.0f * qz) * qw;
        m00 = 1.0f - (yy2 + zz2);
        m01 = xy2 - zw2;
        m02 = xz2 + yw2;
        m10 = xy2 + zw2;
        m11 = 1.0f - (xx2 + zz2);
        m12 = yz2 - xw2;
        m20 = xz2 - yw2;
        m21 = yz2 + xw2;
        m22 = 1.0f - (xx2 + yy2);
    }


    /**
     * Sets the 3x3 part to Ry(yAngle) * Rx(xAngle) * Rz(zAngle).
     */
    protected void setEulerAngles(float zAngle, float xAngle, float yAngle)
    {
        float cy, sy;
        // Zero angles take exact values, so rotations about a single axis carry no rounding from
        // cos(0) or sin(0).
        if (yAngle == 0)
        {
            sy = 0;
            cy = 1.0f;
        }
        else
        {
            cy = (float) Math.cos(yAngle);
            sy = (float) Math.sin(yAngle);
        }
        float cz, sz;
        if (zAngle == 0)
        {
            cz = 1.0f;
            sz = 0;
        }
        else
        {
            cz = (float) Math.cos(zAngle);
            sz = (float) Math.sin(zAngle);
        }

        // With no x rotation, cx = 1 and sx = 0, so the product collapses to Ry * Rz and m12 is
        // exactly 0.
        if (xAngle == 0)
        {
            m00 = cy * cz;
            m01 = -cy * sz;
            m02 = sy;
            m10 = sz;
            m11 = cz;
            m12 = 0;
            m20 = -sy * cz;
            m21 = sy * sz;
        }
        else
        {
            float cx = (float) Math.cos(xAngle);
            float sx = (float) Math.sin(xAngle);
            float sysx = sy * sx;
            m00 = sysx * sz + cy * cz;
            m01 = sysx * cz - cy * sz;
            m02 = sy * cx;
            m10 = cx * sz;
            m11 = cx * cz;
            m12 = -sx;
            float sxcy = sx * cy;
            m20 = sxcy * sz - sy * cz;
            m21 = sxcy * cz + sy * sz;
            // After this line m22 receives cx * cy, the bottom-right entry of Ry * Rx * Rz.
            cy *= cx;
        }
        m22 = cy;
    }

    @Override
    public void setRotation(float paDeg, float x, float y, float z)
    {
        // A zero angle yields a full reset, which also clears any translation and perspective.
        if (paDeg != 0)
        {
            // Scaling the axis to unit length keeps setAxisAngleMatrix from adding scale. The
            // division is skipped when the length is already exactly 1.
            float l = Vector3.length(x, y, z);
            // Normalize axis parameter
            if (l != 1)
            {
                x /= l;
                y /= l;
                z /= l;
            }
            // paDeg is handed over unchanged, so it reaches cos and sin as it is.
            setAxisAngleMatrix(paDeg, x, y, z);
            if ((flags & 1) != 0) setTranslation(0, 0, 0);
            if ((flags & 8) != 0) clearPerspective();
            flags = 4;
        }
        else reset();
    }

    public void setQuaternion(float x, float y, float z, float w)
    {
        // A zero quaternion carries no rotation, so the matrix falls back to the identity.
        if (QuaternionUtil.isZero(x, y, z, w))
        {
            reset();
            return;
        }
        // When the returned value is not exactly 1, all four components are divided by it before
        // conversion.
        final float lenSq = QuaternionUtil.length(x, y, z, w);
        if (lenSq != 1.0f)
        {
            // A quaternion with x, y and z all zero but w not 1 is mapped to the identity rotation
            // instead of being divided.
            if (x != 0 || y != 0 || z != 0)
            {
                x /= lenSq;
                y /= lenSq;
                z /= lenSq;
                w /= lenSq;
                setRotationFromQuat(x, y, z, w);
            }
            // No axis: use the identity rotation
            else setRotationFromQuat(0, 0, 0, 1);
        }
        else setRotationFromQuat(x, y, z, w);
        // As in setRotation, the result is a pure rotation: translation zeroed, projection row
        // reset, flags set to 4.
        if ((flags & 1) != 0) setTranslation(0, 0, 0);
        if ((flags & 8) != 0) clearPerspective();
        flags = 4;
    }

    /**
     * Shared scratch matrices. setRotation, setRotationAxis and decompose overwrite B or C, so a
     * caller must not keep results in them across these calls.
     */
    protected static final Matrix4 scratchMatrixA = new Matrix4();
    protected static final Matrix4 scratchMatrixB = new Matrix4();
    protected static final Matrix4 scratchMatrixC = new Matrix4();

    @Override
    public void setRotation(int order, float paDeg, float x, float y, float z)
    {
        // B is built as a pure rotation, then order 0 gives this = this * B and any other order
        // gives this = B * this.
        scratchMatrixB.setRotation(paDeg, x, y, z);
        if (order == 0) Matrix4.multiplyInto(this, scratchMatrixB, this);
        else Matrix4.multiplyInto(this, this, scratchMatrixB);
        flags |= 4;
    }

    /**
     * Combines this matrix with an Euler-angle rotation; order selects the side.
     */
    @Override
    public void setRotationAxis(int order, float x, float y, float z)
    {
        // The three arguments reach setEulerAngles as its zAngle, xAngle and yAngle in that order.
        scratchMatrixB.setEulerAngles(x, y, z);
        // setEulerAngles leaves flags alone, so without this line multiplyInto would read whatever
        // bits B held from its last use and might take a wrong shortcut.
        scratchMatrixB.flags = 4;
        if (order == 0) Matrix4.multiplyInto(this, scratchMatrixB, this);
        else Matrix4.multiplyInto(this, this, scratchMatrixB);
        flags |= 4;
    }

    @Override
    public void setScaleAxis(int axis, float val)
    {
        // Sets the scale bit and one diagonal entry; any axis other than 1 or 2 selects m00.
        flags |= 2;
        if (axis == 1) m11 = val;
        else if (axis == 2) m22 = val;
        else m00 = val;
    }

    @Override
    public void setTranslationAxis(int axis, float val)
    {
        // Any axis other than 1 or 2 selects tx.
        flags |= 1;
        if (axis == 1) ty = val;
        else if (axis == 2) tz = val;
        else tx = val;
    }

    @Override
    public float getUniformScale()
    {
        // Exact float equality on the diagonal. Float.MAX_VALUE marks a non-uniform scale, for
        // example diag(2, 2, 3).
        if (m00 == m11 && m11 == m22) return m00;
        else return Float.MAX_VALUE;
    }

    @Override
    protected Matrix4 getMatrixOrNull()
    {
        return this;
    }

    @Override
    public float getComponent(int element)
    {
        // Indices follow the row-major layout used by setFromArray and toMatrix(out, 0).
        switch (element)
        {
            case 0:
                return m00;
            case 1:
                return m01;
            case 2:
                return m02;
            case 3:
                return tx;
            case 4:
                return m10;
            case 5:
                return m11;
            case 6:
                return m12;
            case 7:
                return ty;
            case 8:
                return m20;
            case 9:
                return m21;
            case 10:
                return m22;
            case 11:
                return tz;
            case 12:
                return px;
            case 13:
                return py;
            case 14:
                return pz;
            case 15:
                return pw;
        }
        // Any index outside 0 to 15 returns m00.
        return m00;
    }

    /**
     * Returns one of the Euler angles computed by {@link #getEulerAngles(float[])}.
     */
    @Override
    public float getAxis(int pIndex)
    {
        // Computes all three angles into the shared scratchAngles on every call: index 0 is x, 1
        // is y and 2 is z.
        float[] euler = scratchAngles;
        getEulerAngles(euler);
        return euler[pIndex];
    }

    @Override
    public Transform getChild(int pIndex)
    {
        // pIndex is not used; the matrix comes from the pool and should be balanced by a later
        // recycle, which setFlag performs.
        return Matrix4.obtain(pIndex);
    }

    @Override
    public void setFlag(int pIndex)
    {
        // Returns the most recently obtained pooled matrix by stepping the pool index back; pIndex
        // is not used.
        recycle(pIndex);
    }

    @Override
    public float getScaleAxis(int axis)
    {
        // Measures the length of row axis (m_axis0, m_axis1, m_axis2), not of a column. Example:
        // the row (0, 3, 4) gives 5.
        float x, y, z;
        if (axis == 0)
        {
            x = m00;
            y = m01;
            z = m02;
        }
        else if (axis == 1)
        {
            x = m10;
            y = m11;
            z = m12;
        }
        else
        {
            x = m20;
            y = m21;
            z = m22;
        }
        return Vector3.length(x, y, z);
    }

    @Override
    public float getTranslationAxis(int axis)
    {
        // Any axis other than 1 or 2 returns tx.
        if (axis == 1) return ty;
        else if (axis == 2) return tz;
        return tx;
    }

    @Override
    public void getTranslationVec(Vector3 pvec)
    {
        // Copies the raw translation column, whether or not bit 1 is set.
        pvec.x = tx;
        pvec.y = ty;
        pvec.z = tz;
    }

    @Override
    public void toMatrixAt(float[] dst, int offset)
    {
        // Writes only the three translation values, at offset to offset + 2.
        dst[offset + 0] = tx;
        dst[offset + 1] = ty;
        dst[offset + 2] = tz;
    }

    /**
     * Transforms dst by the rotation / scale part; order 1 also adds the translation.
     */
    @Override
    public void getTranslation(Vector3 dst, int order)
    {
        // Transforms dst in place. Order 1 treats it as a point and adds the translation; any
        // other order treats it as a direction. Example: diag(2, 3, 4) scale-only with translation
        // (10, 0, 0) maps (1, 1, 1) to (12, 3, 4) with order 1 and to (2, 3, 4) otherwise.
        final short localFlags = flags;
        if ((localFlags & 4) != 0)
        {
            float vx = dst.x, vy = dst.y, vz = dst.z;
            dst.x = m00 * vx + m01 * vy + m02 * vz;
            dst.y = m10 * vx + m11 * vy + m12 * vz;
            dst.z = m20 * vx + m21 * vy + m22 * vz;
        }
        else if ((localFlags & 2) != 0)
        {
            dst.x *= m00;
            dst.y *= m11;
            dst.z *= m22;
        }
        if (order == 1)
        {
            dst.x += tx;
            dst.y += ty;
            dst.z += tz;
        }
    }

    /**
     * Transforms the sphere's centre; the radius grows by the largest scale.
     */
    @Override
    public void visit(Sphere3D sphere)
    {
        // The centre is fully transformed, while the radius grows by the largest row length only
        // when the scale bit is set, so the sphere still encloses the transformed shape. Example:
        // uniform scale 2 maps centre (1, 0, 0) and radius 1 to centre (2, 0, 0) and radius 2,
        // then adds the translation.
        final short localFlags = flags;
        if ((localFlags & 4) != 0)
        {
            float x = sphere.centerX, y = sphere.centerY, z = sphere.centerZ;
            sphere.centerX = m00 * x + m01 * y + m02 * z;
            sphere.centerY = m10 * x + m11 * y + m12 * z;
            sphere.centerZ = m20 * x + m21 * y + m22 * z;
            if ((localFlags & 2) != 0)
            {
                sphere.radius *= getMaxScale();
            }
        }
        else if ((localFlags & 2) != 0)
        {
            sphere.centerX *= m00;
            sphere.centerY *= m11;
            sphere.centerZ *= m22;
            sphere.radius *= getMaxScale();
        }
        sphere.centerX += tx;
        sphere.centerY += ty;
        sphere.centerZ += tz;
    }

    @Override
    public int getKind()
    {
        // The fixed kind code reported for this class.
        return 3;
    }

    /**
     * Splits the matrix into scale, axis-angle rotation and translation.
     */
    @Override
    public int decompose(Vector3 scales, float[] quatOut, Vector3 trans)
    {
        // The translation is copied directly. The rotation is written to quatOut in the axis-angle
        // form [angle, x, y, z] that getArray produces, and every path returns 2.
        getTranslationVec(trans);
        if ((flags & 2) == 0)
        {
            scales.setOne();
            if ((flags & 4) != 0)
            {
                // Without the scale bit the 3x3 part is taken as a pure rotation and converted
                // directly.
                getArray(quatOut);
                return 2;
            }
        }
        else
        {
            getScaleVec(scales);
            if ((flags & 4) != 0)
            {
                // Dividing each column by its length in a scratch copy strips the scale and leaves
                // the pure rotation to convert. Example: column lengths (2, 2, 2) mean every
                // column is multiplied by 0.5.
                Matrix4 c = scratchMatrixC;
                c.copyFrom(this);
                c.scaleBy(0, 1.0f / scales.x, 1.0f / scales.y, 1.0f / scales.z);
                c.getArray(quatOut);
                return 2;
            }
        }
        // No rotation bit, so the identity axis-angle is written.
        MathUtil.setIdentityAxisAngle(quatOut);
        return 2;
    }

    public float determinant()
    {
        // With a projection row, all four bottom-row entries each contribute a 3x3 minor, which
        // gives this 24-term expansion.
        if ((flags & 8) != 0)
        {
            return tx * m12 * m21 * px
                    - m02 * ty * m21 * px
                    - tx * m11 * m22 * px
                    + m01 * ty * m22 * px
                    + m02 * m11 * tz * px
                    - m01 * m12 * tz * px
                    - tx * m12 * m20 * py
                    + m02 * ty * m20 * py
                    + tx * m10 * m22 * py
                    - m00 * ty * m22 * py
                    - m02 * m10 * tz * py
                    + m00 * m12 * tz * py
                    + tx * m11 * m20 * pz
                    - m01 * ty * m20 * pz
                    - tx * m10 * m21 * pz
                    + ty * m00 * m21 * pz
                    + m01 * m10 * tz * pz
                    - m00 * m11 * tz * pz
                    - m02 * m11 * m20 * pw
                    + m01 * m12 * m20 * pw
                    + m02 * m10 * m21 * pw
                    - m12 * m00 * m21 * pw
                    - m01 * m10 * m22 * pw
                    + m00 * m11 * m22 * pw;
        }
        // Without bit 8 the bottom row is (0, 0, 0, 1), so the 4x4 determinant equals that of the
        // 3x3 part. Example: diag(2, 3, 4) gives 24.
        return -m02 * m11 * m20 + m01 * m12 * m20 + m02 * m10 * m21
                - m12 * m00 * m21 - m01 * m10 * m22 + m00 * m11 * m22;
    }

    /**
     * Projected size factor along x at the given depth.
     */
    public float getProjectedScaleX(float depth)
    {
        // Scales the y factor by m00 / m11, which for a setPerspective matrix is 1 / aspect.
        // Example: aspect 2 halves the y factor.
        return getProjectedScaleY(depth) * m00 / m11;
    }

    /**
     * Projected size factor along y at the given depth.
     */
    public float getProjectedScaleY(float depth)
    {
        // For a projection built by setPerspective, m11 is 1 / tan(fovY / 2) and visible depths
        // are negative. Example: fovY pi/2 gives m11 = 1, and a depth of -10 gives 0.1.
        return -m11 / depth;
    }

    //============================================================
// Animation support
//============================================================

    @Override
    protected void applyMatrixAnimation(int order, Matrix4 anim)
    {
        // Order 0 applies the animation on the right (this * anim); any other order applies it on
        // the left (anim * this).
        if (order == 0)
            multiplyInto(this, anim, this);
        else
            multiplyInto(this, this, anim);
    }

    /**
     * Writes the matrix row-major when tk is 0, column-major otherwise.
     */
    @Override
    public void toMatrix(float[] out, int tk)
    {
        // Row-major output uses the same indices as getComponent and setFromArray.
        if (tk == 0)
        {
            out[0] = m00;
            out[1] = m01;
            out[2] = m02;
            out[3] = tx;
            out[4] = m10;
            out[5] = m11;
            out[6] = m12;
            out[7] = ty;
            out[8] = m20;
            out[9] = m21;
            out[10] = m22;
            out[11] = tz;
            out[12] = px;
            out[13] = py;
            out[14] = pz;
            out[15] = pw;
        }
        else
        {
            // Column-major output places the translation at 12 to 14 and the bottom row at 3, 7,
            // 11 and 15, which is the layout OpenGL-style buffers expect.
            out[0] = m00;
            out[1] = m10;
            out[2] = m20;
            out[3] = px;
            out[4] = m01;
            out[5] = m11;
            out[6] = m21;
            out[7] = py;
            out[8] = m02;
            out[9] = m12;
            out[10] = m22;
            out[11] = pz;
            out[12] = tx;
            out[13] = ty;
            out[14] = tz;
            out[15] = pw;
        }
    }

    /**
     * Extracts Euler angles from the rotation component.
     * out[0] = x-axis angle, out[1] = y-axis angle, out[2] = z-axis angle.
     */
    public void getEulerAngles(float[] out)
    {
        // Inverts setEulerAngles, where m12 = -sin(x). Past 0.998 in absolute value (about 86.4
        // degrees) cos(x) is near zero, so m02, m22, m10 and m11 lose precision. The z angle is
        // then set to 0 and y is recovered from m00 = cos(y) and m20 = -sin(y).
        if (-m12 > 0.998f)
        {
            // Gimbal lock: x angle = +90°
            out[1] = (float) MathUtil.atan2(-m20, m00);
            out[0] = 1.5707964f;
            out[2] = 0;
        }
        else if (-m12 < -0.998)
        {
            // Gimbal lock: x angle = -90°
            out[1] = (float) MathUtil.atan2(-m20, m00);
            out[0] = -1.5707964f;
            out[2] = 0;
        }
        else
        {
            // From Ry * Rx * Rz: m02 / m22 = tan(y) and m10 / m11 = tan(z), since the shared
            // factor cos(x) cancels in each atan2.
            out[1] = (float) MathUtil.atan2(m02, m22);
            out[0] = (float) MathUtil.asin(-m12);
            out[2] = (float) MathUtil.atan2(m10, m11);
        }
    }

    /**
     * Writes the column lengths (the scale per axis) into outv.
     */
    @Override
    public void getScaleVec(Vector3 outv)
    {
        // Column lengths give the per-axis scale that was applied before rotation. Example: a 90
        // degree rotation times diag(2, 3, 4) still returns (2, 3, 4).
        outv.x = Vector3.length(m00, m10, m20);
        outv.y = Vector3.length(m01, m11, m21);
        outv.z = Vector3.length(m02, m12, m22);
    }

    @Override
    public void getScaleArray(float[] sset)
    {
        // The temporary Vector3 comes from Vector3's pool and is released right after, so the
        // obtain and release calls stay paired.
        Vector3 scale = Vector3.obtain();
        getScaleVec(scale);
        scale.toArray(sset);
        Vector3.releaseOne();
    }

    /**
     * Largest row length of the 3x3 part.
     */
    public float getMaxScale()
    {
        // Compares squared row lengths first, so at most one square root is taken.
        float row0 = m00 * m00 + m01 * m01 + m02 * m02;
        float row1 = m10 * m10 + m11 * m11 + m12 * m12;
        float row2 = m20 * m20 + m21 * m21 + m22 * m22;
        float max;
        if (row0 > row1)
        {
            max = row0 > row2 ? row0 : row2;
        }
        else
        {
            max = !(row1 > row2) ? row2 : row1;
        }
        // Squared lengths within 1e-5 of one return exactly 1, so rotation-only matrices do not
        // inflate radii by rounding.
        if (Math.abs(max - 1.0f) < 1e-05f) return 1.0f;
        return (float) Math.sqrt(max);
    }

    /// Transforms an extent vector by the absolute values of the rotation / scale part.
    @Override
    public void getRotation(Vector3 pvec)
    {
        // Multiplies by the absolute values of the 3x3 part, which gives the half-extents of an
        // axis-aligned box enclosing a transformed box. Example: a 90 degree turn about z maps the
        // extent (2, 1, 0) to (1, 2, 0). Translation is not applied.
        final short localFlags = flags;
        if ((localFlags & 4) != 0)
        {
            float x = pvec.x, y = pvec.y, z = pvec.z;
            pvec.x = Math.abs(m00) * x + Math.abs(m01) * y + Math.abs(m02) * z;
            pvec.y = Math.abs(m10) * x + Math.abs(m11) * y + Math.abs(m12) * z;
            pvec.z = Math.abs(m20) * x + Math.abs(m21) * y + Math.abs(m22) * z;
        }
        else if ((localFlags & 2) != 0)
        {
            pvec.x *= Math.abs(m00);
            pvec.y *= Math.abs(m11);
            pvec.z *= Math.abs(m22);
        }
    }

    /**
     * Converts the rotation part to axis-angle form: [angle, x, y, z].
     */
    @Override
    public void getArray(float[] pArray)
    {
        // The trace gives the angle through trace = 1 + 2cos(angle), and the antisymmetric
        // differences give the axis.
        final float trace = m00 + m11 + m22;
        float sx, sy, sz, angle;
        // Nearly symmetric means sin(angle) is near zero, so the angle is either about 0 (trace
        // near 3) or about pi, and the difference formula below cannot be used.
        if ((Math.abs(m01 - m10) < 0.01f) && (Math.abs(m02 - m20) < 0.01f) && (Math
                                                                                       .abs(m12 - m21) < 0.01f))
        {
            // Near-identity: no rotation
            if (Math.abs(m01 + m10) < 0.1f && Math
                    .abs(m02 + m20) < 0.1f && Math
                    .abs(m12 + m21) < 0.1f && Math
                    .abs(trace - 3.0f) < 0.1f)
            {
                MathUtil.setIdentityAxisAngle(pArray);
                return;
            }
            else
            {
                // Symmetric matrix: rotation by 180 degrees
                float
                        xx = (m00 + 1.0f) / 2.0f,
                        yy = (m11 + 1.0f) / 2.0f,
                        zz = (m22 + 1.0f) / 2.0f,
                        xy = (m01 + m10) / 4.0f,
                        xz = (m02 + m20) / 4.0f,
                        yz = (m12 + m21) / 4.0f;
                // At pi the matrix is 2vv^T - I, so each squared axis component is (m_ii + 1) / 2
                // and the products come from the off-diagonal sums. Example: a half turn about z
                // has m00 = m11 = -1 and m22 = 1, which gives zz = 1 and the axis (0, 0, 1).
                angle = (float) Math.PI;
                // The largest squared component is taken as the divisor, so the other two
                // components are found by dividing by the biggest available value.
                if ((xx > yy) && (xx > zz))
                {
                    if (xx < 0.01f)
                    {
                        sx = 0.0f;
                        sy = 0.7071068f;
                        sz = 0.7071068f;
                    }
                    else
                    {
                        sx = (float) Math.sqrt(xx);
                        sy = xy / sx;
                        sz = xz / sx;
                    }
                }
                else if (yy > zz)
                {
                    if (yy < 0.01f)
                    {
                        sx = 0.7071068f;
                        sy = 0.0f;
                        sz = 0.7071068f;
                    }
                    else
                    {
                        sy = (float) Math.sqrt(yy);
                        sx = xy / sy;
                        sz = yz / sy;
                    }
                }
                else
                {
                    if (zz < 0.01f)
                    {
                        sx = 0.7071068f;
                        sy = 0.7071068f;
                        sz = 0.0f;
                    }
                    else
                    {
                        sz = (float) Math.sqrt(zz);
                        sx = xz / sz;
                        sy = yz / sz;
                    }
                }
            }
        }
        else
        {
            // As we have reached here there are no special cases to
            // handle and so we can proceed with acos()
            final float dx = m21 - m12, dy = m02 - m20, dz = m10 - m01;
            // The difference vector is 2sin(angle) times the unit axis, so dividing by its length
            // yields the axis.
            float d = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
            // Replaces a near-zero length with 1, so the axis division cannot blow up.
            if (Math.abs(d) < 0.001f) d = 1;
            // Example: a 90 degree turn about z has m10 = 1, m01 = -1 and trace 1, which gives d =
            // 2, axis (0, 0, 1) and angle acos(0) = pi/2.
            angle = (float) MathUtil.acos((trace - 1.0f) / 2.0f);
            sx = dx / d;
            sy = dy / d;
            sz = dz / d;
        }
        pArray[0] = angle;
        pArray[1] = sx;
        pArray[2] = sy;
        pArray[3] = sz;
    }

    /**
     * Sets this to the inverse of src. Returns false if src is singular.
     */
    public boolean invertFrom(Matrix4 src)
    {
        // Mask 0xa tests the scale and perspective bits; when both are clear the 3x3 part is
        // orthonormal, and the rigid inverse needs no determinant.
        final short info = src.flags;
        if ((info & 0xa) == 0)
        {
            // No scale and no perspective: the 3x3 part can simply be transposed
            setInverseRigid(src);
        }
        else
        {
            // Both the general branches produce an adjugate, which is divided by the determinant
            // afterwards, so a zero determinant returns false and leaves this unchanged.
            final float det = src.determinant();
            if (det == 0) return false;
            if ((src.flags & 8) != 0)
            {
                // Every source entry is read into locals before any field is written, so src may
                // be this, as in markDirty.
                float m00 = src.m00, m10 = src.m10, m20 = src.m20;
                float m01 = src.m01, m11 = src.m11, m21 = src.m21;
                float m02 = src.m02, m12 = src.m12, m22 = src.m22;
                float tx = src.tx, ty = src.ty, tz = src.tz;
                float px = src.px, py = src.py, pz = src.pz, pw = src.pw;
                float m12tz = m12 * tz;
                float tym22 = ty * m22;
                float tym21 = ty * m21;
                float m11tz = m11 * tz;
                float m12m21 = m12 * m21;
                float m11m22 = m11 * m22;
                this.m00 = m12tz * py - tym22 * py + tym21 * pz - m11tz * pz - m12m21 * pw + m11m22 * pw;
                float txm22 = tx * m22;
                float m02tz = m02 * tz;
                float txm21 = tx * m21;
                float m01tz = m01 * tz;
                float m02m21 = m02 * m21;
                float m01m22 = m01 * m22;
                this.m01 = txm22 * py - m02tz * py - txm21 * pz + m01tz * pz + m02m21 * pw - m01m22 * pw;
                float m02ty = m02 * ty;
                float txm12 = tx * m12;
                float txm11 = tx * m11;
                float m01ty = m01 * ty;
                float m02m11 = m02 * m11;
                float m01m12 = m01 * m12;
                this.m02 = m02ty * py - txm12 * py + txm11 * pz - m01ty * pz - m02m11 * pw + m01m12 * pw;
                this.tx = txm12 * m21 - m02ty * m21 - txm11 * m22 + m01ty * m22 + m02m11 * tz - m01m12 * tz;
                float tym20 = ty * m20;
                float m10tz = m10 * tz;
                float m12m20 = m12 * m20;
                float m10m22 = m10 * m22;
                this.m10 = tym22 * px - m12tz * px - tym20 * pz + m10tz * pz + m12m20 * pw - m10m22 * pw;
                float txm20 = tx * m20;
                float m00tz = m00 * tz;
                float m02m20 = m02 * m20;
                float m00m22 = m00 * m22;
                this.m11 = m02tz * px - txm22 * px + txm20 * pz - m00tz * pz - m02m20 * pw + m00m22 * pw;
                float txm10 = tx * m10;
                float tym00 = ty * m00;
                float m02m10 = m02 * m10;
                float m12m00 = m12 * m00;
                this.m12 = txm12 * px - m02ty * px - txm10 * pz + tym00 * pz + m02m10 * pw - m12m00 * pw;
                this.ty = m02ty * m20 - txm12 * m20 + txm10 * m22 - tym00 * m22 - m02m10 * tz + m12m00 * tz;
                float m11m20 = m11 * m20;
                float m10m21 = m10 * m21;
                this.m20 = m11tz * px - tym21 * px + tym20 * py - m10tz * py - m11m20 * pw + m10m21 * pw;
                float m01m20 = m01 * m20;
                float m00m21 = m00 * m21;
                this.m21 = txm21 * px - m01tz * px - txm20 * py + m00tz * py + m01m20 * pw - m00m21 * pw;
                float m01m10 = m01 * m10;
                float m11m00 = m11 * m00;
                this.m22 = m01ty * px - txm11 * px + txm10 * py - tym00 * py - m01m10 * pw + pw * m11m00;
                this.tz = txm11 * m20 - m01ty * m20 - txm10 * m21 + tym00 * m21 + m01m10 * tz - tz * m11m00;
                this.px = m12m21 * px - m11m22 * px - m12m20 * py + m10m22 * py + m11m20 * pz - m10m21 * pz;
                this.py = m01m22 * px - m02m21 * px + m02m20 * py - m00m22 * py - m01m20 * pz + m00m21 * pz;
                this.pz = m02m11 * px - px * m01m12 - m02m10 * py + py * m12m00 + m01m10 * pz - pz * m11m00;
                this.pw = m01m12 * m20 - m02m11 * m20 + m02m10 * m21 - m12m00 * m21 - m01m10 * m22 + m11m00 * m22;
                // The inverse of a projection generally has a full bottom row, so every bit is
                // set.
                flags = 15;
            }
            else
            {
                // Without perspective only the 3x4 adjugate is needed, and the bottom row stays
                // (0, 0, 0, 1).
                setInverseAffine(src);
            }
            // multiplyScalar scales the diagonal, the off-diagonals (under the rotation bit), the
            // translation and the projection row, but never pw without bit 8, so an affine inverse
            // keeps its bottom row at 1.
            if (det != 1.0f)
            {
                multiplyScalar(1.0f / det);
            }
        }
        return true;
    }

    /**
     * Inverts this matrix in place unless it is the identity.
     */
    @Override
    public void markDirty()
    {
        // An identity matrix is its own inverse, so it is skipped. A singular matrix is left as it
        // was, because invertFrom then returns false before writing.
        if (flags != (short) 0) invertFrom(this);
    }

    protected void setInverseRigid(Matrix4 src)
    {
        // For an orthonormal 3x3 R the inverse is R^T, with translation -R^T t.
        float m00 = src.m00, m10 = src.m10, m20 = src.m20;
        float m01 = src.m01, m11 = src.m11, m21 = src.m21;
        float m02 = src.m02, m12 = src.m12, m22 = src.m22;
        this.m00 = m00;
        this.m01 = m10;
        this.m02 = m20;
        this.m10 = m01;
        this.m11 = m11;
        this.m12 = m21;
        this.m20 = m02;
        this.m21 = m12;
        this.m22 = m22;
        short info = src.flags;
        if ((info & 1) != 0)
        {
            float tx = src.tx, ty = src.ty, tz = src.tz;
            // Each new component is minus the dot product of a source column with t. Example: a
            // translation-only matrix with (1, 2, 3) gives (-1, -2, -3).
            this.tx = -(m00 * tx + m10 * ty + m20 * tz);
            this.ty = -(m01 * tx + m11 * ty + m21 * tz);
            this.tz = -(m02 * tx + m12 * ty + m22 * tz);
        }
        else
        {
            this.tx = this.ty = this.tz = 0;
        }
        // The inverse has the same kinds of parts, so src's flags carry over.
        flags = info;
    }

    /**
     * Adjugate of the affine part; the caller divides by the determinant.
     */
    protected void setInverseAffine(Matrix4 src)
    {
        // Fills the 3x3 adjugate and sets translation = -adj * t. Example: diag(2, 2, 2) with
        // translation (2, 0, 0) gives diag(4, 4, 4) and tx = -8; after invertFrom divides by det 8
        // this becomes diag(0.5, 0.5, 0.5) and tx = -1, which undoes x' = 2x + 2.
        float m00 = src.m00, m10 = src.m10, m20 = src.m20;
        float m01 = src.m01, m11 = src.m11, m21 = src.m21;
        float m02 = src.m02, m12 = src.m12, m22 = src.m22;
        float tx = src.tx, ty = src.ty, tz = src.tz;
        this.m00 = -m12 * m21 + m11 * m22;
        this.m01 = m02 * m21 - m01 * m22;
        this.m02 = -m02 * m11 + m01 * m12;
        this.m10 = m12 * m20 - m10 * m22;
        this.m11 = -m02 * m20 + m22 * m00;
        this.m12 = m02 * m10 - m00 * m12;
        this.m20 = -m11 * m20 + m10 * m21;
        this.m21 = m01 * m20 - m00 * m21;
        this.m22 = -m01 * m10 + m00 * m11;
        this.tx = m12 * m21 * tx - m02 * m21 * ty
                  - m11 * m22 * tx + m01 * m22 * ty
                  + m02 * m11 * tz - m01 * m12 * tz;
        this.ty = m02 * m20 * ty - m12 * m20 * tx
                  + m10 * m22 * tx - m22 * m00 * ty
                  - m02 * m10 * tz + m00 * m12 * tz;
        this.tz = m11 * m20 * tx - m01 * m20 * ty
                  - m10 * m21 * tx + m00 * m21 * ty
                  + m01 * m10 * tz - m00 * m11 * tz;
        // Locals were taken first, so src may be this here too.
        flags = src.flags;
    }

    /**
     * this = left * right.
     */
    public void setProduct(Matrix4 left, Matrix4 right)
    {
        // The nine 3x3 entries of both operands go into locals before any field of this is
        // written, so this may be left or right as far as those entries are concerned.
        float a00 = left.m00, a10 = left.m10, a20 = left.m20;
        float a01 = left.m01, a11 = left.m11, a21 = left.m21;
        float a02 = left.m02, a12 = left.m12, a22 = left.m22;
        float b00 = right.m00, b10 = right.m10, b20 = right.m20;
        float b01 = right.m01, b11 = right.m11, b21 = right.m21;
        float b02 = right.m02, b12 = right.m12, b22 = right.m22;
        float c00 = this.m00 = a00 * b00 + a01 * b10 + a02 * b20;
        float c01 = this.m01 = a00 * b01 + a01 * b11 + a02 * b21;
        float c02 = this.m02 = a00 * b02 + a01 * b12 + a02 * b22;
        float c10 = this.m10 = a10 * b00 + a11 * b10 + a12 * b20;
        float c11 = this.m11 = a10 * b01 + a11 * b11 + a12 * b21;
        float c12 = this.m12 = a10 * b02 + a11 * b12 + a12 * b22;
        float c20 = this.m20 = a20 * b00 + a21 * b10 + a22 * b20;
        float c21 = this.m21 = a20 * b01 + a21 * b11 + a22 * b21;
        float c22 = this.m22 = a20 * b02 + a21 * b12 + a22 * b22;
        // Left's translation is saved here because it feeds either the new translation or, under
        // right's perspective, every 3x3 entry.
        float ltx = left.tx, lty = left.ty, ltz = left.tz;
        short rightFlags = right.flags;
        boolean rightHasTranslation = (rightFlags & 1) != 0;
        float newTx, newTy, newTz;
        // The result translation starts as left's 3x3 times right's translation; left's own
        // translation is added later, scaled by right's pw, or added as is when right has no
        // projection row.
        if (rightHasTranslation)
        {
            float rtx = right.tx, rty = right.ty, rtz = right.tz;
            newTy = a10 * rtx + a11 * rty + a12 * rtz + 0.0f;
            newTz = a20 * rtx + rty * a21 + a22 * rtz + 0.0f;
            newTx = a00 * rtx + a01 * rty + a02 * rtz + 0.0f;
        }
        else
        {
            newTy = 0.0f;
            newTz = 0.0f;
            newTx = 0.0f;
        }
        short leftFlags = left.flags;
        boolean leftHasPerspective = (leftFlags & 8) != 0;
        // The result's bottom row is left's row times right: the xyz part through right's 3x3, and
        // pw through right's translation. Left's pw is added here only when right's bottom row is
        // (0, 0, 0, 1); otherwise it enters below, weighted by right's row.
        if (leftHasPerspective)
        {
            float lpx = left.px, lpy = left.py, lpz = left.pz;
            this.px = b00 * lpx + b10 * lpy + b20 * lpz;
            this.py = b01 * lpx + lpy * b11 + b21 * lpz;
            this.pz = lpx * b02 + lpy * b12 + lpz * b22;
            this.pw = (rightHasTranslation ? lpx * right.tx + lpy * right.ty + lpz * right.tz : 0.0f)
                    + ((rightFlags & 8) == 0 ? left.pw : 0.0f);
        }
        // Right has a real bottom row, so entry (i, j) of the product also gains left's
        // translation_i times right's row_j. Example: a left translation of (1, 0, 0) adds right's
        // px, py, pz to m00, m01, m02 and right's pw to tx.
        if ((rightFlags & 8) != 0)
        {
            float rpx = right.px, rpy = right.py, rpz = right.pz, rpw = right.pw;
            if ((leftFlags & 1) != 0)
            {
                this.m00 = c00 + ltx * rpx;
                this.m01 = c01 + ltx * rpy;
                this.m02 = c02 + ltx * rpz;
                this.m10 = c10 + lty * rpx;
                this.m11 = c11 + lty * rpy;
                this.m12 = c12 + lty * rpz;
                this.m20 = c20 + ltz * rpx;
                this.m21 = c21 + ltz * rpy;
                this.m22 = c22 + ltz * rpz;
                newTx += ltx * rpw;
                newTy += lty * rpw;
                newTz += ltz * rpw;
            }
            // A left without perspective has bottom row (0, 0, 0, 1), so the result's row is
            // exactly right's row: zero it here, then add right's row with weight 1.
            float leftW;
            if (!leftHasPerspective)
            {
                this.px = 0.0f;
                this.py = 0.0f;
                this.pz = 0.0f;
                this.pw = 0.0f;
                leftW = 1.0f;
            }
            else
            {
                leftW = left.pw;
            }
            if (leftW != 0.0f)
            {
                if (leftW == 1.0f)
                {
                    this.px += rpx;
                    this.py += rpy;
                    this.pz += rpz;
                    this.pw = this.pw + rpw;
                }
                else
                {
                    this.px += rpx * leftW;
                    this.py += rpy * leftW;
                    this.pz += rpz * leftW;
                    this.pw = this.pw + leftW * rpw;
                }
            }
        }
        else
        {
            // Right's bottom row is (0, 0, 0, 1), so left's translation is added unchanged.
            newTx += ltx;
            newTy += lty;
            newTz += ltz;
            // If neither operand has a projection row but this still carries one from before, it
            // is reset so that the row matches the flags.
            if ((this.flags & 8) != 0 && !leftHasPerspective) clearPerspective();
        }
        this.tx = newTx;
        this.ty = newTy;
        this.tz = newTz;
        // The product can contain any part either operand had, so the bits are the union.
        this.flags = (short) (left.flags | right.flags);
    }

    /**
     * Full 4x4 transpose; translation and perspective row swap places.
     */
    public void transpose()
    {
        // An identity matrix is its own transpose, so nothing is done.
        short oldFlags = flags;
        if (oldFlags != 0)
        {
            if ((oldFlags & 4) != 0) transpose3x3();
            short newFlags = flags;
            // Mask 9 tests the translation and perspective bits: the translation's xyz and the
            // bottom row's xyz swap places, while pw stays in its shared corner.
            if ((newFlags & 9) != 0)
            {
                float ttx = tx, tty = ty, ttz = tz;
                float tpx = px, tpy = py, tpz = pz;
                tx = tpx;
                ty = tpy;
                tz = tpz;
                px = ttx;
                py = tty;
                pz = ttz;
            }
            // Bits are ORed in, never cleared. Example: flags 1 gives getTransposeFlags 8, so
            // flags become 9.
            flags = (short) (newFlags | (short) getTransposeFlags());
        }
    }

    /**
     * The bits of the parts that a transpose swapped: translation (1) and last row (8) trade
     * places.
     */
    private int getTransposeFlags()
    {
        // Moves bit 1 up to bit 8 and bit 8 down to bit 1, following the swap of translation and
        // bottom row.
        return ((flags & 1) << 3) | ((flags & 8) >> 3);
    }

    public void multiplyScalar(float s)
    {
        // Entries under clear bits are taken to be zero and are skipped. pw is scaled only with
        // bit 8, so an affine bottom row stays (0, 0, 0, 1).
        m00 *= s;
        m11 *= s;
        m22 *= s;
        short localFlags = flags;
        if ((localFlags & 4) != 0)
        {
            m01 *= s;
            m02 *= s;
            m10 *= s;
            m12 *= s;
            m20 *= s;
            m21 *= s;
        }
        if ((localFlags & 1) != 0)
        {
            tx *= s;
            ty *= s;
            tz *= s;
        }
        if ((localFlags & 8) != 0)
        {
            px *= s;
            py *= s;
            pz *= s;
            pw *= s;
        }
        // The result is marked as scaled, whatever s is.
        flags = (short) (localFlags | 2);
    }

    /**
     * Scales per axis; order 0 scales the columns, otherwise the rows (and the translation).
     */
    @Override
    public void scaleBy(int order, float sx, float sy, float sz)
    {
        // Order 0 is this * S: column j is multiplied by the j-th factor, including the bottom
        // row's xyz, while the translation column is unchanged. Off-diagonals are skipped when the
        // rotation bit is clear, because they are then taken to be zero.
        if (order == 0)
        {
            m00 *= sx;
            m11 *= sy;
            m22 *= sz;
            short localFlags = flags;
            if ((localFlags & 4) != 0)
            {
                m01 *= sy;
                m02 *= sz;
                m10 *= sx;
                m12 *= sz;
                m20 *= sx;
                m21 *= sy;
            }
            // The bottom row belongs to the columns, so it follows the same per-column factors.
            if ((localFlags & 8) != 0)
            {
                px *= sx;
                py *= sy;
                pz *= sz;
            }
        }
        else
        {
            // Any other order is S * this: row i, including its translation entry, is multiplied
            // by the i-th factor, and the bottom row is unchanged.
            m00 *= sx;
            m11 *= sy;
            m22 *= sz;
            short localFlags = flags;
            if ((localFlags & 4) != 0)
            {
                m01 *= sx;
                m02 *= sx;
                m10 *= sy;
                m12 *= sy;
                m20 *= sz;
                m21 *= sz;
            }
            // The translation is scaled only when bit 1 is set; otherwise it is taken to be zero.
            if ((localFlags & 1) != 0)
            {
                tx *= sx;
                ty *= sy;
                tz *= sz;
            }
        }
        flags |= 2;
    }

    /**
     * Copies the axes of the 3x3 part: columns when pAxesSpace is 0, rows otherwise.
     * With normalized set, the axes are normalized if the matrix is scaled.
     */
    public void getAxes(Vector3 pX, Vector3 pY, Vector3 pZ, int pAxesSpace,
                        boolean normalized)
    {
        // Null targets are skipped. Space 0 takes the columns (the images of the basis axes); any
        // other space takes the rows.
        if (pAxesSpace == 0)
        {
            if (pX != null)
            {
                pX.x = m00;
                pX.y = m10;
                pX.z = m20;
            }
            if (pY != null)
            {
                pY.x = m01;
                pY.y = m11;
                pY.z = m21;
            }
            if (pZ != null)
            {
                pZ.x = m02;
                pZ.y = m12;
                pZ.z = m22;
            }
        }
        else
        {
            if (pX != null)
            {
                pX.x = m00;
                pX.y = m01;
                pX.z = m02;
            }
            if (pY != null)
            {
                pY.x = m10;
                pY.y = m11;
                pY.z = m12;
            }
            if (pZ != null)
            {
                pZ.x = m20;
                pZ.y = m21;
                pZ.z = m22;
            }
        }
        // Normalizing happens only under the scale bit, because a pure rotation already has unit
        // axes.
        if (normalized && (flags & 2) != 0)
        {
            if (pX != null) pX.normalize();
            if (pY != null) pY.normalize();
            if (pZ != null) pZ.normalize();
        }
    }

    /**
     * Converts the rotation part to a quaternion [x, y, z, w].
     */
    public void toQuaternion(float[] res)
    {
        // For a unit quaternion these are 4x^2, 4y^2 and 4z^2, and the largest is chosen as the
        // divisor. Example: a half turn about z (m00 = m11 = -1, m22 = 1) gives zDiag = 4, S = 4
        // and the result (0, 0, 1, 0).
        float xDiag = m00 + 1.0f - m11 - m22;
        float yDiag = 1.0f - m00 + m11 - m22;
        float zDiag = 1.0f - m00 - m11 + m22;
        // Each branch takes its component from the square root and the rest from off-diagonal sums
        // or differences divided by S.
        if (xDiag > yDiag && xDiag > zDiag)
        {
            float S = (float) Math.sqrt(xDiag) * 2.0f; // S=4*res[0]
            res[3] = (m21 - m12) / S;
            res[0] = 0.25f * S;
            res[1] = (m01 + m10) / S;
            res[2] = (m02 + m20) / S;
        }
        else if (yDiag > xDiag && yDiag > zDiag)
        {
            float S = (float) Math.sqrt(yDiag) * 2.0f; // S=4*res[1]
            res[3] = (m02 - m20) / S;
            res[0] = (m01 + m10) / S;
            res[1] = 0.25f * S;
            res[2] = (m12 + m21) / S;
        }
        else if (zDiag > 1e-5f)
        {
            // Reached only when neither x nor y strictly dominates. The 1e-5 floor keeps S from
            // being zero.
            float S = (float) Math.sqrt(zDiag) * 2.0f; // S=4*res[2]
            res[3] = (m10 - m01) / S;
            res[0] = (m02 + m20) / S;
            res[1] = (m12 + m21) / S;
            res[2] = S * 0.25f;
        }
        else
        {
            // Every diagonal term is too small to divide by, as for the identity, so the identity
            // quaternion is written.
            QuaternionUtil.setIdentity(res);
        }
    }

    @Override
    public void transformPoints2D(float[] points, int offset, int count, int stride, int order)
    {
        // Points are x, y pairs spaced stride floats apart; only the upper-left 2x2 block and tx,
        // ty are used, and z is never read. Example: with stride 3 and count 2 starting at 0, the
        // pairs at 0 and 3 are transformed.
        final int end = offset + count * stride;
        // Order 1 treats the pairs as points and adds the translation; any other order treats them
        // as directions.
        if (order == 1)
        {
            final float tx2 = tx, ty2 = ty;
            final short f = flags;
            if ((f & 4) != 0)
            {
                // x and y are both read before either is written, so each pair is transformed from
                // its original values.
                float a = m00, b = m01, c = m10, d = m11;
                while (offset < end)
                {
                    final int yIdx = offset + 1;
                    final float px = points[offset], py = points[yIdx];
                    points[offset] = a * px + b * py + tx2;
                    points[yIdx] = px * c + py * d + ty2;
                    offset += stride;
                }
            }
            else if ((f & 2) != 0)
            {
                float sx = m00, sy = m11;
                while (offset < end)
                {
                    points[offset] = points[offset] * sx + tx2;
                    points[offset + 1] = points[offset + 1] * sy + ty2;
                    offset += stride;
                }
            }
            else
            {
                // With neither the rotation bit nor the scale bit set, the 2x2 block is taken as
                // identity and only the translation is added.
                while (offset < end)
                {
                    points[offset] += tx2;
                    points[offset + 1] += ty2;
                    offset += stride;
                }
            }
        }
        else
        {
            // Without rotation or scale bits, directions are left untouched, because the
            // translation does not apply to them.
            final short f = flags;
            if ((f & 4) != 0)
            {
                float a = m00, b = m01, c = m10, d = m11;
                while (offset < end)
                {
                    final int yIdx = offset + 1;
                    final float px = points[offset], py = points[yIdx];
                    points[offset] = a * px + b * py;
                    points[yIdx] = px * c + py * d;
                    offset += stride;
                }
            }
            else if ((f & 2) != 0)
            {
                float sx = m00, sy = m11;
                while (offset < end)
                {
                    points[offset] *= sx;
                    points[offset + 1] *= sy;
                    offset += stride;
                }
            }
        }
    }

    @Override
    public void transformPoints3D(float[] points, int offset, int count, int order, int stride)
    {
        // Note the parameter order: count, order, stride, unlike transformPoints2D. Each point
        // takes x, y and z at offset, and order 1 also adds the translation.
        for (int i = 0; i < count; i++)
        {
            final int ix = offset + 0, iy = offset + 1, iz = offset + 2;
            final short f = flags;
            if ((f & 4) != 0)
            {
                final float px = points[ix], py = points[iy], pz = points[iz];
                points[ix] = m00 * px + m01 * py + m02 * pz;
                points[iy] = m10 * px + m11 * py + m12 * pz;
                points[iz] = m20 * px + m21 * py + m22 * pz;
            }
            else if ((f & 2) != 0)
            {
                points[ix] *= m00;
                points[iy] *= m11;
                points[iz] *= m22;
            }
            // Order 1 makes the triples points; any other order leaves them as directions without
            // translation.
            if (order == 1)
            {
                points[ix] += tx;
                points[iy] += ty;
                points[iz] += tz;
            }
            offset += stride;
        }
    }

    @Override
    public void transformPointsWithW(float[] points, int offset, int count, int stride)
    {
        // Multiplies homogeneous points by the full matrix, with w weighting the translation
        // column. All four values are read before any is written.
        final boolean hasPerspective = (flags & 8) != 0;
        for (int i = 0; i < count; i++)
        {
            int ix = offset + 0, iy = offset + 1, iz = offset + 2, iw = offset + 3;
            // Example: with w = 0 the point acts as a direction and the translation drops out;
            // with w = 1 it acts as an ordinary point.
            final float x = points[ix], y = points[iy], z = points[iz], w = points[iw];
            points[ix] = m00 * x + m01 * y + m02 * z + tx * w;
            points[iy] = m10 * x + m11 * y + m12 * z + ty * w;
            points[iz] = m20 * x + m21 * y + m22 * z + tz * w;
            // Without perspective the last row is (0, 0, 0, 1), so w stays as it is.
            if (hasPerspective) points[iw] = px * x + py * y + pz * z + pw * w;
            offset += stride;
        }
    }
}
