/*
 * Carries one public mode number that a conversion reads.
 */
package app.arrays;

/**
 * A hint on how ArrayUtil.convertElements turns values of one data type into another.
 */
public class Converter {

    public final int mode;

    public Converter(int mode) {
        this.mode = mode;
    }
}
