/*
 * Integer resource ids for three icons, kept as compile-time constants.
 */
package resourceids;

public final class LayoutIds {
    public static final int ICON_ID_A = 2131230817;
    public static final int ICON_ID_B = 2131230874;
    public static final int ICON_ID_C = 2131230914;
}
