/*
 * Defines tag-driven saving: an implementation writes its sections in writeFields and handles each
 * tag in readFields, while the default writeTo and readFrom add the framing through PersistIO.
 */
package persist;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * An object saved as a sequence of tagged sections. writeFields writes each section as an int tag
 * (PersistIO.writeVersion) followed by its data, and readFields is called once per tag read back.
 */
public interface Persistable {
    /**
     * Called once per section; the data of an unknown tag must still be consumed.
     */
    void readFields(DataInput input, int tag) throws IOException;

    void writeFields(DataOutput output) throws IOException;

    /** Writes the whole object, sections and end marker. */
    default void writeTo(DataOutput output) throws IOException {
        PersistIO.write(this, output);
    }

    /** Reads back what writeTo wrote. */
    default void readFrom(DataInput input) throws IOException {
        PersistIO.read(this, input);
    }
}
