/*
 * A record is read back only in the form it was written, so readFrom must take the fields in the
 * order writeTo puts them.
 */
package app.settings;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * State that is saved and restored as a binary record.
 */
public interface SettingsListener {
    void readFrom(DataInput in) throws IOException;

    void writeTo(DataOutput out) throws IOException;
}
