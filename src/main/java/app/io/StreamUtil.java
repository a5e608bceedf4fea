package app.io;

import java.io.DataInput;
import java.io.IOException;

/**
 * Reads arrays from a DataInput.
 */
public final class StreamUtil {

    private StreamUtil() {
    }

    public static float[] readFloats(DataInput in, int count) throws IOException {
        float[] values = new float[count];
        for (int i = 0; i < count; i++) values[i] = in.readFloat();
        return values;
    }
}
