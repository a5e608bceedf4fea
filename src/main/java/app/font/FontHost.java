/*
 * Getters and setters pair the format with the wrap width the text is laid out to; updateText
 * takes no arguments and works from the host's own state.
 */
package app.font;

import text.DefaultFont;

/**
 * Something that shows text from a format: the format is written out for a wrap width, and
 * updateText lets the font prepare the characters the text needs.
 */
public interface FontHost {

    void updateText();

    DefaultFont getFormat();

    void setFormat(DefaultFont format);

    int getWrapWidth();

    void setWrapWidth(int width);
}
