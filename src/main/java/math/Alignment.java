package math;

/**
 * Rounding of sizes to alignment boundaries.
 */
public final class Alignment {

    private Alignment() {
    }

    /**
     * Rounds value up to the next multiple of alignment, e.g. roundUp(6, 4) is 8.
     */
    public static int roundUp(int value, int alignment) {
        int rest = value % alignment;
        return rest == 0 ? value : value + alignment - rest;
    }
}
