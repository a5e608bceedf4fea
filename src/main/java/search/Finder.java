/*
 * Scans an array of keyed entries in order for the first one whose key matches.
 */
package search;

import app.data.Keyed;

/**
 * Finds keyed values by key.
 */
public final class Finder {
    private Finder() {
    }

    /**
     * Returns the first entry from start on whose key equals key, or null.
     */
    public static Keyed find(Keyed[] entries, String key, int start) {
        // A null array or a null key returns null without scanning.
        if (entries != null && key != null) {
            // A start at or past the end returns null. A negative start throws on the first
            // access.
            for (int i = start; i < entries.length; i++) {
                // Null entries are skipped. A null entry key never matches, because equals is
                // called on the search key.
                if (entries[i] != null && key.equals(entries[i].getKey())) {
                    return entries[i];
                }
            }
        }
        return null;
    }
}
