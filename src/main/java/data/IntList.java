/*
 * Gives Bounds a second name and passes capacity and growth straight through.
 */
package data;

import app.util.Bounds;

/**
 * A growable list of ints; the same as {@link Bounds}.
 */
public class IntList extends Bounds {

    public IntList(int capacity, int growth) {
        super(capacity, growth);
    }
}
