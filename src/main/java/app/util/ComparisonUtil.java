/*
 * Compares Orderable values with numeric test codes and searches EntityList entries for the first
 * one that passes a test. indexOf walks the raw entry array and calls matches with the search
 * value as the first operand. find and findOrAdd build on indexOf, and compareFloats uses the same
 * 0/1/2 result coding that matches expects from compareTo.
 */
package app.util;

import app.collection.EntityList;
import app.log.Diagnostics;

public abstract class ComparisonUtil {

    /**
     * Looks for an entry equal to value under test code 2; if there is none, appends value and
     * returns it, so the caller always gets the instance held by the list.
     */
    public static Orderable findOrAdd(EntityList list, Orderable value) {
        Orderable out = (Orderable)find(list, value, 2);
        if (out == null) {
            list.add(value);
            out = value;
        }
        return out;
    }

    /**
     * Returns 1 when first is smaller, 2 when larger and 0 otherwise, which includes NaN operands
     * because every comparison with NaN is false.
     */
    public static int compareFloats(float first, float second) {
        if (first < second) return 1;
        else if (first > second) return 2;
        else return 0;
    }

    /**
     * Test codes: 0 never, 1 less, 2 equal, 3 less or equal, 4 greater,
     * 5 not equal, 6 greater or equal, 7 always.
     * Comparison results: 0 equal, 1 less, 2 greater, -1 not comparable.
     */
    public static boolean matches(Orderable first, Orderable second, int test) {
        boolean match = false;
        // Code 7 returns before any comparison, so it matches even when an operand is null.
        if (test == 7) return true;
        else if (test == 0) match = false;
        else {
            int result;
            // Two nulls count as equal and a single null as not comparable; the same reference
            // gives 0 without calling compareTo.
            if (first == null && second == null) result = 0;
            else if (first == null || second == null) result = -1;
            else if (first != second) result = first.compareTo(second);
            else result = 0;

            // A not-comparable result fails every remaining test, including 5 (not equal).
            if (result == -1) match = false;
            else {
                // For example, with first smaller the result is 1, so test 3 matches and test 6
                // fails; unknown codes fall back to the equality test.
                switch (test) {
                    case 2:
                        match = (result == 0);
                        break;
                    case 1:
                        match = (result == 1);
                        break;
                    case 4:
                        match = (result == 2);
                        break;
                    case 5:
                        match = (result != 0);
                        break;
                    case 3:
                        match = (result == 1 || result == 0);
                        break;
                    case 6:
                        match = (result == 2 || result == 0);
                        break;
                    default:
                        match = (result == 0);
                }
            }
        }
        return match;
    }

    public static Orderable find(EntityList collection, Orderable match, int test) {
        int index = indexOf(collection, match, test);
        if (index == -1) return null;
        else return (Orderable)collection.get(index);
    }

    /**
     * Returns the position in the entries array of the first non-null entry passing the test, or
     * -1.
     */
    public static int indexOf(EntityList collection, Orderable match, int test) {
        int count = 0;
        int found = -1;
        int size = collection.getEntryCount();
        if (size > 0) {
            Object[] values = collection.getEntries();
            final int length = values.length;
            for (int x = 0; x < length; ++x) {
                Object value = values[x];
                if (value != null) {
                    if (matches(match, (Orderable)value, test)) {
                        found = x;
                        break;
                    }
                    // Null slots are skipped, and the scan stops once as many non-null entries as
                    // getEntryCount reports have been checked.
                    if (++count >= size) break;
                }
            }
        }
        return found;
    }

    /**
     * Maps codes 1 to 6 to operator text; any other code, including 0 and 7, goes to
     * Diagnostics.failArgument.
     */
    public static final String getTestSymbol(int test) {
        String symbol = "";
        switch (test) {
            case 2:
                symbol = "==";
                break;
            case 1:
                symbol = "<";
                break;
            case 4:
                symbol = ">";
                break;
            case 5:
                symbol = "!=";
                break;
            case 3:
                symbol = "<=";
                break;
            case 6:
                symbol = ">=";
                break;
            default:
                Diagnostics.failArgument("ComparisonUtil", "getTestSymbol", "No appropriate symbol for test: " + test);
        }
        return symbol;
    }

    /**
     * Nulls equal only nulls; otherwise equality means compareTo returns 0, while equalsNullSafe
     * uses equals.
     */
    public static boolean isEqual(Orderable first, Orderable second) {
        if (first == null) {
            return (second == null);
        } else if (second == null) {
            return false;
        }
        return first.compareTo(second) == 0;
    }

    public static boolean equalsNullSafe(Object first, Object second) {
        boolean result = false;
        if (first == null) {
            result = (second == null);
        } else if (second == null) {
            result = false;
        } else {
            result = first.equals(second);
        }
        return result;
    }
}
