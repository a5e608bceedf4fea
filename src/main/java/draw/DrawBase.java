/*
 * Stores a fixed (key, index) pair, which RangeSearch reads as key and level, together with a
 * resizable array of extra ints. The copy constructor and copy give a new entry with the same pair
 * and its own array, so setting values on a copy leaves the original alone.
 */
package draw;

import app.util.Copyable;
import data.KeyedEntry;

/**
 * Settings entry registered for one object key (key, index), such as an object type and its
 * subtype, with a small int array of extra values.
 */
public class DrawBase implements KeyedEntry, Copyable {
    private final int key;
    private final int index;
    private int[] entries;

    public DrawBase(int key, int index) {
        this.key = key;
        this.index = index;
        // The entry starts with no extra values, so the first setEntry grows the array.
        this.entries = new int[0];
    }

    public DrawBase(DrawBase other) {
        this.key = other.key;
        this.index = other.index;
        this.entries = (int[]) other.entries.clone();
    }

    @Override
    public Object copy() {
        return new DrawBase(this);
    }

    /** 1 for a plain entry; subclasses name their own kind. */
    protected int getKind() {
        return 1;
    }

    /**
     * Resizes the extra values, keeping those that still fit; new ones are 0.
     */
    public void setSize(int size) {
        int[] resized = new int[size];
        // Shrinking drops the values past size: with 5 values, setSize(3) keeps the first three.
        System.arraycopy(this.entries, 0, resized, 0, Math.min(size, this.entries.length));
        this.entries = resized;
    }

    /**
     * Grows the extra values when i lies past their end.
     */
    public void setEntry(int i, int value) {
        if (i >= this.entries.length) {
            // On an entry with two values, setEntry(4, v) makes five, with indices 2 and 3 left at
            // 0.
            setSize(i + 1);
        }
        this.entries[i] = value;
    }

    @Override
    public final int getKey() {
        return this.key;
    }

    /** The second half of the key, the same as getIndex. */
    @Override
    public final int getLevel() {
        return this.index;
    }

    public final int getIndex() {
        return this.index;
    }

    /**
     * The key as text, for example "20006_3"; used to build stat names.
     */
    public String getKeyName() {
        return this.key + "_" + this.index;
    }

    /**
     * Called before a node of this key is opened. Does nothing here.
     */
    public void prepare() {
    }
}
