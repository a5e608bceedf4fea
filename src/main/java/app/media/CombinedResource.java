/*
 * Presents two DefaultFont texts as one list as long as the longer of the two; each entry is the
 * first text, a space, then the second.
 */
package app.media;

import text.DefaultFont;

/**
 * Two texts shown as one, the second after the first, e.g. a price and a note.
 */
public class CombinedResource extends DefaultFont {
    private final DefaultFont first;
    private final DefaultFont second;

    public CombinedResource(DefaultFont first, DefaultFont second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public int count() {
        return Math.max(first.count(), second.count());
    }

    @Override
    public void formatValue(StringBuffer out, int index) {
        // Indices past the shorter list reuse its last entry; for example, counts 3 and 1 at index
        // 2 format first entry 2 and second entry 0.
        first.formatValue(out, Math.min(index, first.count() - 1));
        out.append(' ');
        second.formatValue(out, Math.min(index, second.count() - 1));
    }
}
