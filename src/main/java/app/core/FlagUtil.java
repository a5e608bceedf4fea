/*
 * Static bit helpers, plus a search of a list of App objects by kind.
 */
package app.core;

import app.collection.EntityList;

/**
 * Static tests on kinds and flag bits.
 */
public final class FlagUtil {

    private FlagUtil() {
    }

    public static boolean hasFlag(int flags, int bit) {
        // True when any bit of bit is set, so a mask of several bits needs only one of them.
        return (flags & bit) != 0;
    }

    public static int setBit(int flags, int bit, boolean on) {
        // Example: setBit(5, 2, true) gives 7, and setBit(5, 4, false) gives 1.
        return on ? flags | bit : flags & ~bit;
    }

    /** The first entry of list (an App) whose kind matches, or null. */
    public static Object findMatching(EntityList list, int type, int subtype) {
        // size() is read on every pass, and entries are cast to App, so a list holding other
        // objects throws.
        for (int i = 0; i < list.size(); i++) {
            App entry = (App) list.get(i);
            if (matches(entry.getKind(), type, subtype)) return entry;
        }
        return null;
    }

    /** A type of -1 matches every kind; any other type matches only its own kind. */
    public static boolean matches(int kind, int type, int subtype) {
        return type == -1 || type == kind;
    }
}
