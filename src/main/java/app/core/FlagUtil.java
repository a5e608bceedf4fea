package app.core;

/**
 * Static tests on kinds and flag bits.
 */
public final class FlagUtil {

    private FlagUtil() {
    }

    /** A type of -1 matches every kind; any other type matches only its own kind. */
    public static boolean matches(int kind, int type, int subtype) {
        return type == -1 || type == kind;
    }
}
