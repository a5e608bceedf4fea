/*
 * Frames Persistable records on DataInput and DataOutput streams: write lets the object emit its
 * sections and then appends the end marker, and read loops over tags until it meets that marker.
 */
package persist;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Reads and writes Persistable objects. A record is the object's sections, each an int tag and
 * its data, closed by END_TAG; reading hands every tag to readFields until END_TAG is met, so a
 * record must be read by the same class that wrote it.
 */
public final class PersistIO {
    /** Closes a record. No section uses a negative tag. */
    public static final int END_TAG = -1;

    private PersistIO() {
    }

    /**
     * The object must be a Persistable.
     */
    public static void write(Object object, DataOutput output) throws IOException {
        ((Persistable) object).writeFields(output);
        // Without this marker the reader would go on reading tags out of whatever data follows.
        output.writeInt(END_TAG);
    }

    /**
     * The object must be a Persistable.
     */
    public static void read(Object object, DataInput input) throws IOException {
        Persistable target = (Persistable) object;
        // readFields must consume exactly its section's data, or the next readInt starts in the
        // middle of a section; a stream that ends before the marker throws EOFException.
        for (int tag = input.readInt(); tag != END_TAG; tag = input.readInt()) {
            target.readFields(input, tag);
        }
    }

    /**
     * Starts a section (or a versioned record) with its tag.
     */
    public static void writeVersion(DataOutput output, int tag) throws IOException {
        output.writeInt(tag);
    }
}
