/*
 * Wraps a fixed array of texts as a ComposedText, passed straight through.
 */
package app.resource;

import text.ComposedText;

/**
 * A list of fixed texts, e.g. the character sets a counter draws.
 */
public class TextResource extends ComposedText {
    public TextResource(String[] texts) {
        super(texts);
    }
}
