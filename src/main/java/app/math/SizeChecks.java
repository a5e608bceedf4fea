/*
 * n & (n - 1) clears the lowest set bit, so zero means exactly one bit; n > 0 excludes zero and
 * negatives.
 */
package app.math;

/**
 * Tests on sizes.
 */
public final class SizeChecks {

    private SizeChecks() {
    }

    public static boolean isPowerOfTwo(int n) {
        return n > 0 && (n & (n - 1)) == 0;
    }
}
