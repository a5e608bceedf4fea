/*
 * Holds a single static any-bit test on an int; a mask of 0 always gives false.
 */
package app.base;

/**
 * Bit tests on int flag words.
 */
public final class Bits {

    private Bits() {
    }

    /**
     * True when any bit of mask is set in value.
     */
    public static boolean isSet(int value, int mask) {
        return (value & mask) != 0;
    }
}
