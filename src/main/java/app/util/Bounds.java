/*
 * Keeps an int list in a backing array that at least doubles when full, with count marking the
 * used prefix. The constructor's capacity also fixes range, against which excludedCount measures
 * how many values the list leaves out; range does not change when the array grows. Lookups,
 * contains and unionOf use linear scans.
 */
package app.util;

import common.IndexSource;

/**
 * A growable list of ints. The capacity given at construction is the range the list's values
 * are drawn from, so the values left out of it can be counted.
 */
public class Bounds implements IndexSource {

    private int[] values;
    private int count;
    private final int range;

    public Bounds(int capacity, int growth) {
        // The starting capacity is also stored as range and is never updated.
        this.values = new int[capacity];
        this.range = capacity;
    }

    @Override
    public int size() {
        return count;
    }

    public int get(int index) {
        // Only the upper bound is checked here; a negative index fails at the array access
        // instead.
        if (index >= count) throw new ArrayIndexOutOfBoundsException(index);
        return values[index];
    }

    @Override
    public int indexAt(int position) {
        return get(position);
    }

    public int indexOf(int value) {
        for (int i = 0; i < count; i++) {
            if (values[i] == value) return i;
        }
        return -1;
    }

    public boolean contains(int value) {
        return indexOf(value) != -1;
    }

    /** How many values of the construction range the list leaves out. */
    public int excludedCount() {
        // For example, capacity 10 with 7 values gives 3; once the list holds more values than the
        // capacity, the result is negative.
        return range - count;
    }

    public void ensureCapacity(int capacity) {
        if (capacity > values.length) {
            // For example, a length of 8 asked for 9 grows to 16, and asked for 20 grows to 20.
            int[] larger = new int[Math.max(capacity, values.length * 2)];
            System.arraycopy(values, 0, larger, 0, count);
            values = larger;
        }
    }

    /** Shrinks or grows the list; new entries are 0. */
    public void setSize(int size) {
        ensureCapacity(size);
        // New entries are zeroed because the backing array may still hold values from an earlier,
        // larger size.
        for (int i = count; i < size; i++) values[i] = 0;
        count = size;
    }

    public void add(int value) {
        ensureCapacity(count + 1);
        values[count++] = value;
    }

    public void addAll(int[] more) {
        for (int value : more) add(value);
    }

    /** Stores value at index, which must be below size(). */
    public void set(int value, int index) {
        get(index);
        values[index] = value;
    }

    public void put(int value, int index) {
        set(value, index);
    }

    /** Sets this list to the values of a and then those of b that a lacks. */
    public void unionOf(Bounds a, Bounds b) {
        // Both inputs are copied before count is reset, so a or b may be this list itself without
        // being emptied under the loops.
        int[] aValues = a.toArray();
        int[] bValues = b.toArray();
        count = 0;
        for (int value : aValues) add(value);
        for (int value : bValues) {
            // contains checks the list as built so far, so duplicates already in a are kept and
            // duplicates within b are dropped. For example, a = [1,2,2] and b = [2,3,3] give
            // [1,2,2,3].
            if (!contains(value)) add(value);
        }
    }

    public int[] toArray() {
        int[] out = new int[count];
        copyTo(out);
        return out;
    }

    public void copyTo(int[] out) {
        System.arraycopy(values, 0, out, 0, count);
    }

    /** The values joined by commas, such as "1,4,7". */
    public String toCsv() {
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < count; i++) {
            if (i > 0) out.append(',');
            out.append(values[i]);
        }
        return out.toString();
    }
}
