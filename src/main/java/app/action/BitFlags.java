/*
 * Two static helpers over int masks: an any-bit test, and a set-or-clear that returns a new value
 * instead of changing one.
 */
package app.action;

/**
 * Static tests and updates of bit masks held in an int.
 */
public abstract class BitFlags {

    /**
     * True when any bit of mask is set in flags.
     */
    public static boolean isSet(int flags, int mask) {
        return (flags & mask) != 0;
    }

    /**
     * flags with the bits of mask set or cleared.
     */
    public static int withBit(int flags, int mask, boolean on) {
        // withBit(6, 2, false) gives 4; withBit(4, 1, true) gives 5.
        return on ? (flags | mask) : (flags & ~mask);
    }
}
