/*
 * Holds one theme resource id as a constant set in a static initializer.
 */
package dialog;

public final class DialogResources {
    public static final int themeResId;

    static {
        themeResId = 2131623982;
    }
}
