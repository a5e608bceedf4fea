/*
 * Declares compareTo; ComparisonUtil reads 0 as equal, 1 as less, 2 as greater and -1 as not
 * comparable.
 */
package app.util;

public interface Orderable {
    int compareTo(Object value);
}
