/*
 * Turns a base id and an index into a string-table id by delegating to Tags.indexed.
 */
package app.keys;

import tags.Tags;

/**
 * String-table ids of indexed entries.
 */
public final class StringKeys {
    private StringKeys() {
    }

    /**
     * The id of entry index under base, as Tags.indexed works it out.
     */
    public static int key(int base, int index) {
        return Tags.indexed(base, index);
    }
}
