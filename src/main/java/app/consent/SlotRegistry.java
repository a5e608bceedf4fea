/*
 * Counts up from 0 so that each caller gets a distinct slot number.
 */
package app.consent;

/**
 * Hands out the numbers of the slots that menu actions are dispatched through.
 */
public class SlotRegistry {
    private static int slotCount;

    /** Returns a new slot number; the first is 0. */
    public static synchronized int allocateSlot() {
        // Post-increment returns the old value, so the first call gives 0 and the next gives 1.
        return slotCount++;
    }
}
