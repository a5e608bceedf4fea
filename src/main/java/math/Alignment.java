/*
 * Computes the padding to the next multiple of alignment from the remainder; an alignment of zero
 * throws ArithmeticException.
 */
package math;

/**
 * Rounding of sizes to alignment boundaries.
 */
public final class Alignment {

    private Alignment() {
    }

    /**
     * What rounds value up to the next multiple of alignment: the padding added, e.g.
     * roundUp(6, 4) is 2 (6 + 2 = 8) and roundUp(12, 4) is 0.
     */
    public static int roundUp(int value, int alignment) {
        int rest = value % alignment;
        return rest == 0 ? 0 : alignment - rest;
    }
}
