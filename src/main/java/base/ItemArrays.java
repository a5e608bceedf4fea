/*
 * Counts and flags BaseAction items by index range, leaving the flag tests themselves to
 * BaseAction's hasFlag, hasAnyFlag and setFlag.
 */
package base;

import app.action.BaseAction;
import app.collection.EntityList;

/**
 * Flag queries over arrays of flagged items (level cells, level sets).
 */
public final class ItemArrays {
    private ItemArrays() {
    }

    /**
     * Counts the items in [from, to) that pass the flag test and adds each of them to matches when
     * it is non-null. mode 1 passes items that have all of flags, mode 2 items that have none of
     * them. Null items never pass. When the failing items all come last, the count is also the
     * index of the first of them, which is how ItemGroup.getTotal uses it.
     */
    public static int indexOfFirst(BaseAction[] items, int flags, int mode, int from, int to, EntityList matches) {
        int count = 0;
        // Example: over [0, 4), items A, B, null, C with only A and C passing give 2, and matches
        // receives A and then C.
        for (int i = from; i < to; i++) {
            BaseAction item = items[i];
            if (item != null && passes(item, flags, mode)) {
                if (matches != null) {
                    matches.add(item);
                }
                count++;
            }
        }
        return count;
    }

    private static boolean passes(BaseAction item, int flags, int mode) {
        // Any mode other than 2 is treated as mode 1, so it needs all of flags.
        return mode == 2 ? !item.hasAnyFlag(flags) : item.hasFlag(flags);
    }

    /**
     * Sets flags on the items from index from up to, not including, to.
     */
    public static void setRange(BaseAction[] items, int from, int to, int flags) {
        for (int i = from; i < to; i++) {
            // Every item in the range must be non-null, whereas indexOfFirst skips nulls.
            items[i].setFlag(flags);
        }
    }
}
