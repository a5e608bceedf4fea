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
                return 1;
            case 1:
                return 2;
            default:
                return 4;
        }
    }

    public static int bytesPerComponent(int type) {
        return byteSize(type);
    }
}
