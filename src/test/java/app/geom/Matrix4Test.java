/*
 * Checks Matrix4 composition, inversion and perspective by reading results back out of the
 * matrices. rowMajor copies a matrix into a 16-float array through toMatrix. point runs one xyz
 * triple through transformPoints3D. Each test builds its matrices with the setters and compares
 * them with values worked out by hand, within 1e-5.
 */
package app.geom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class Matrix4Test {

    private static float[] rowMajor(Matrix4 m) {
        float[] out = new float[16];
        m.toMatrix(out, 0);
        return out;
    }

    private static float[] point(Matrix4 m, float x, float y, float z) {
        float[] p = {x, y, z};
        // The point is transformed in place, so the array returned holds the moved point and not
        // the input.
        m.transformPoints3D(p, 0, 1, 1, 3);
        return p;
    }

    @Test
    public void productAppliesTheRightOperandFirst() {
        Matrix4 scale = new Matrix4();
        scale.setScale(2, 2, 2);
        Matrix4 move = new Matrix4();
        move.setTranslation(1, 2, 3);
        Matrix4 product = new Matrix4();
        Matrix4.multiplyInto(product, scale, move);
        // With multiplyInto the scale acts first: (1,1,1) becomes (2,2,2), and adding (1,2,3)
        // gives (3,4,5).
        assertArrayEquals(new float[] {3, 4, 5}, point(product, 1, 1, 1), 1e-5f);
        // With setProduct the right operand acts first: (1,1,1) moves to (2,3,4) and doubles to
        // (4,6,8), so the two calls order the same operands oppositely.
        product.setProduct(scale, move);
        assertArrayEquals(new float[] {4, 6, 8}, point(product, 1, 1, 1), 1e-5f);
    }

    @Test
    public void inverseUndoesTheTransformAndSingularFails() {
        Matrix4 m = new Matrix4();
        m.setScale(2, 4, 8);
        Matrix4 move = new Matrix4();
        move.setTranslation(1, -2, 3);
        // m is both the target and an operand here. By the first test's order, m ends up scaling
        // first and then moving.
        Matrix4.multiplyInto(m, m, move);
        Matrix4 inverse = new Matrix4();
        inverse.invertFrom(m);
        Matrix4 identity = new Matrix4();
        identity.setProduct(m, inverse);
        // A new Matrix4 serves as the identity, so m times its inverse must match it entry by
        // entry.
        assertArrayEquals(rowMajor(new Matrix4()), rowMajor(identity), 1e-5f);

        Matrix4 flat = new Matrix4();
        // The second group of four is all zero, a zero row or column whichever way the array is
        // read. The matrix is therefore singular, and invertFrom must return false.
        flat.setFromArray(new float[] {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1}, 15);
        assertFalse(new Matrix4().invertFrom(flat));
    }

    @Test
    public void perspectiveMapsNearAndFarToTheClipRange() {
        Matrix4 p = new Matrix4();
        p.setPerspective((float) (Math.PI / 2), 1, 1, 3);
        float[] m = rowMajor(p);
        // z = -1 maps to -1 and z = -3 to 1 after dividing by w = -z
        float nearZ = (m[10] * -1 + m[11]) / 1;
        float farZ = (m[10] * -3 + m[11]) / 3;
        // For near 1 and far 3, m[10] is -2 and m[11] is -3: (-2*-1-3)/1 = -1 and (-2*-3-3)/3 = 1.
        // A 90 degree field of view with aspect 1 makes m[0] and m[5] equal 1.
        assertArrayEquals(new float[] {1, 1, -1, 1}, new float[] {m[0], m[5], nearZ, farZ}, 1e-5f);
        // The bottom row {0,0,-1,0} is what makes w equal -z, the divisor used above.
        assertArrayEquals(new float[] {0, 0, -1, 0}, new float[] {m[12], m[13], m[14], m[15]}, 0f);
    }
}
