/*
 * Makes a referenced file's label serve as its key, so keyed collections find the file by that
 * label. Subclasses supply both the label and the loaded contents.
 */
package app.parse;

import app.data.Keyed;

/**
 * A file that another file refers to by label, and what it holds once loaded. Its key is the
 * label.
 */
public abstract class ParsedFile implements Keyed {

    public abstract String getLabel();

    /** The loaded contents, or null before loading. */
    public abstract Object getContents();

    @Override
    public String getKey() {
        return getLabel();
    }
}
