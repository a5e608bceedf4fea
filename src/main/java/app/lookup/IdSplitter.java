/*
 * Both parts always come out between 0 and 65535; for example, 0x00010002 splits into 1 and 2.
 */
package app.lookup;

/**
 * Splits a 32-bit id into two 16-bit parts, for tables of shorts.
 */
public class IdSplitter {

    /** The high 16 bits. */
    public static int firstPart(int id) {
        return (id >>> 16) & 0xFFFF;
    }

    /** The low 16 bits. */
    public static int secondPart(int id) {
        return id & 0xFFFF;
    }
}
