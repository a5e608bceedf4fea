package app.util;

/**
 * Compares two ints; implementations decide what each return value means.
 */
public interface IntComparator {
    int compare(int a, int b);
}
