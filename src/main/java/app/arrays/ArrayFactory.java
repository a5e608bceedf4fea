/*
 * Maps the numeric type codes to value sizes and to the kind of Java array that holds them, and
 * maps an array back to a code. sizeOf and allocate both go through categoryOf, so they follow
 * whatever it returns.
 */
package app.arrays;

/**
 * Static helpers for the vertex data type codes: 0 byte, 1 short, 4 float and 66 int
 * (16.16 fixed point).
 */
public final class ArrayFactory {

    private ArrayFactory() {
    }

    /** The size in bytes of one value of the type. */
    public static int byteSize(int type) {
        switch (type) {
            case 0:
            case 128:
                return 1;
            case 1:
            case 129:
                return 2;
            // Every code not listed, int and float included, takes 4 bytes; so does an unknown
            // code.
            default:
                return 4;
        }
    }

    public static int bytesPerComponent(int type) {
        return byteSize(type);
    }

    /**
     * The kind of Java array that holds values of the type: 0 bytes (0, 128), 1 shorts (1, 129),
     * 2 ints (66) and 4 floats (4).
     */
    public static int categoryOf(int type) {
        switch (type) {
            case 0:
            case 128:
                return 0;
            case 1:
            case 129:
                return 1;
            case 66:
                return 2;
            default:
                return 4;
        }
    }

    /** The size in bytes of one value of the type (unsigned types included). */
    public static int sizeOf(int type) {
        // byteSize is given a category here, not a type: 129 gives category 1 and 2 bytes, while
        // 66 gives category 2, which falls to the default of 4.
        return byteSize(categoryOf(type));
    }

    /** A new array of count values of the type, of the kind categoryOf names. */
    public static Object allocate(int type, int count) {
        switch (categoryOf(type)) {
            case 0:
                return new byte[count];
            case 1:
                return new short[count];
            case 2:
                return new int[count];
            // Any code categoryOf does not list, an unknown one included, gets a float array.
            default:
                return new float[count];
        }
    }

    public static Object create(int type, int count) {
        return allocate(type, count);
    }

    /** The type code of a Java array: 0 byte[], 1 short[], 66 int[], 4 float[]; -1 for others. */
    public static int typeOf(Object array) {
        // The unsigned codes are never returned, so a byte[] made for 128 reads back as 0 and a
        // short[] made for 129 as 1.
        return array instanceof byte[] ? 0 : array instanceof short[] ? 1
                : array instanceof int[] ? 66 : array instanceof float[] ? 4 : -1;
    }

    /** Whether the type is one of the unsigned types (128 unsigned byte, 129 unsigned short). */
    public static boolean isInternalFormat(int type) {
        return type == 128 || type == 129;
    }
}
