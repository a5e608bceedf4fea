/*
 * Holds one static flag test whose strictness a mode argument picks.
 */
package app.action;

/**
 * Flag tests by mode.
 */
public abstract class ActionUtil {

    /**
     * With mode 0 every bit of want must be set in flags; with any other mode one of them is
     * enough.
     */
    public static boolean matches(int flags, int want, int mode) {
        // flags 5, want 3: mode 0 gives false, any other mode gives true.
        return mode == 0 ? (flags & want) == want : (flags & want) != 0;
    }
}
