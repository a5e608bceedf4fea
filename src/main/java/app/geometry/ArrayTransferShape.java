/*
 * A Shape3D base that grows the shape's bounds from vertex data of any element type. transferData
 * dispatches on a type code: float arrays go straight to the inherited addPoints, while int, byte
 * and short arrays go to the abstract methods that subclasses implement. The static temporaries
 * are shared by every instance.
 */
package app.geometry;

import app.vecmath.Vector3;

public abstract class ArrayTransferShape extends Shape3D {
    protected static final Vector3 tmpPointA = new Vector3();
    protected static final Vector3 tmpPointB = new Vector3();
    private static final Vector3 tmpPointC = new Vector3();  // unused

    protected static final int[] tmpIndices = new int[3];

    public abstract void transferInts(short[] indices, int[] data, int offset, int count, int components, int stride);
    public abstract void transferBytes(short[] indices, byte[] data, int offset, int count, int components, int stride);
    public abstract void transferShorts(short[] indices, short[] data, int offset, int count, int components, int stride);

    public void transferData(short[] indices, Object data, int offset, int count, int type, int components, int stride) {
        // Codes 4, 66, 0 and 1 take float, int, byte and short arrays; any other code does
        // nothing. data must match the code, or the cast throws ClassCastException.
        switch (type) {
            case 4:
                addPoints(indices, (float[]) data, offset, count, components, stride);
                return;
            case 66:
                transferInts(indices, (int[]) data, offset, count, components, stride);
                return;
            case 0:
                transferBytes(indices, (byte[]) data, offset, count, components, stride);
                return;
            case 1:
                transferShorts(indices, (short[]) data, offset, count, components, stride);
        }
    }
}
