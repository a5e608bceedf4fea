/*
 * Shares one stateless factory of plain Object arrays among all callers.
 */
package app.collection;

/**
 * Shared array factories.
 */
public final class ArrayFactories {

    private static final ArrayFactory OBJECTS = new ArrayFactory() {
        @Override
        public Object[] newArray(int length) {
            // Each call makes a new array of the given length.
            return new Object[length];
        }
    };

    private ArrayFactories() {
    }

    /** The factory of plain Object arrays. */
    public static ArrayFactory defaultFactory() {
        return OBJECTS;
    }
}
