/*
 * Constant attribute-id arrays, one per style, where an attribute is found by its position in the
 * array, plus small enum constants.
 */
package resourceids;

public final class StyleableIds {
    /**
     * ENUM_ZERO and ENUM_0 share the value 0, and ENUM_ONE and ENUM_1 share 1.
     */
    public static final int ENUM_ZERO = 0;
    /**
     * Each array is in ascending order. Code reads entries by index, so inserting or reordering
     * shifts every later index.
     */
    public static final int[] STYLE_A = new int[] {16843173, 16843551, 16844359, 2130903084, 2130903204};
    public static final int[] STYLE_B = new int[] {2130903177, 2130903178, 2130903179, 2130903180, 2130903181, 2130903182, 2130903183};
    public static final int[] STYLE_C = new int[] {16844082, 16844083, 16844095, 16844143, 16844144, 2130903175, 2130903184, 2130903185, 2130903186, 2130903327};
    public static final int[] STYLE_D = new int[] {16842755, 16842960, 16842961};
    /**
     * STYLE_H holds the first and third entries of STYLE_D.
     */
    public static final int[] STYLE_H = new int[] {16842755, 16842961};
    public static final int[] STYLE_K = new int[] {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    /**
     * STYLE_L begins with the same id as STYLE_A.
     */
    public static final int[] STYLE_L = new int[] {16843173, 16844052};
    public static final int ENUM_ONE = 1;
    public static final int ENUM_0 = 0;
    public static final int ENUM_1 = 1;
    public static final int ENUM_2 = 2;
}
