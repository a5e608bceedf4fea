/*
 * A last-in, first-out stack built on EntityList: pop takes from the list's end, so the value
 * added last comes off first.
 */
package app.stack;

import app.collection.EntityList;

/**
 * A last-in, first-out stack of values.
 */
public class ValueStack extends EntityList {

    public ValueStack(int capacity, int growth) {
        super(capacity, growth);
    }

    /** Removes and returns the value on top, or null when the stack is empty. */
    public Object pop() {
        return removeLast();
    }

    /**
     * The stack counts as empty when the list's limit() is 0.
     */
    public boolean isEmpty() {
        return limit() == 0;
    }
}
