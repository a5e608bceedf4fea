package util;

/**
 * Told which part of a buffer changed, so only that part is uploaded again.
 */
public interface RangeTracker {

    /** Marks count bytes from offset as changed. */
    void markRange(int offset, int count);
}
