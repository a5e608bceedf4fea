/*
 * Holds an array of texts and appends the one at a clamped index, skipping entries that are unset.
 */
package app.content;

import text.DefaultFont;

/**
 * A fixed number of text entries, set one by one; an unset entry shows as empty text.
 */
public class StringChoiceText extends DefaultFont {

    private final String[] entries;

    public StringChoiceText(int count) {
        // A negative count throws NegativeArraySizeException; unlike LabelList, a count of 0 is
        // not raised to 1.
        this.entries = new String[count];
    }

    /**
     * The entries are the given strings; the array is kept, not copied.
     */
    public StringChoiceText(String[] entries) {
        this.entries = entries;
    }

    public void set(int index, String text) {
        // Writes straight into the array, so after the array constructor the caller's array
        // changes too.
        this.entries[index] = text;
    }

    @Override
    public int count() {
        return this.entries.length;
    }

    @Override
    public void formatValue(StringBuffer out, int index) {
        String text = this.entries[clampIndex(index, this.entries.length)];
        if (text != null) {
            out.append(text);
        }
    }
}
