/*
 * Wraps a template DefaultFont, keeping its count and indices, and fills every entry with the same
 * argument texts.
 */
package app.media;

import app.res.StringTable;
import app.text2.Strings;
import text.DefaultFont;

/**
 * A text made from a template text whose %1, %2, ... are replaced by the texts of the given ids.
 */
public class TextTemplate extends DefaultFont {
    private final StringTable strings;
    private final DefaultFont template;
    private final int[] argIds;

    public TextTemplate(StringTable strings, DefaultFont template, int[] argIds) {
        this.strings = strings;
        this.template = template;
        this.argIds = argIds;
    }

    @Override
    public int count() {
        return template.count();
    }

    @Override
    public void formatValue(StringBuffer out, int index) {
        // The texts are looked up from the StringTable on every call, so later changes to the
        // table show up; argIds[0] fills %1, argIds[1] fills %2, and so on.
        Object[] args = new Object[argIds.length];
        for (int i = 0; i < argIds.length; i++) {
            args[i] = strings.getString(argIds[i]);
        }
        out.append(Strings.formatArgs(template.getText(index), args));
    }
}
