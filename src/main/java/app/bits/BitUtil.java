/*
 * Holds two static methods that compute the same any-bit check under two names.
 */
package app.bits;

/**
 * Bit tests on int flag words.
 */
public final class BitUtil {

    private BitUtil() {
    }

    /**
     * True when any bit of flag is set in value.
     */
    public static boolean hasFlag(int value, int flag) {
        // Value 6 and flag 3 give true, since they share one bit; a flag of 0 always gives false.
        return (value & flag) != 0;
    }

    /**
     * True when any bit of mask is set in value.
     */
    public static boolean isSet(int value, int mask) {
        return (value & mask) != 0;
    }
}
