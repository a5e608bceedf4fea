package app.attr;

/**
 * Takes the language and the font names that fonts are chosen by.
 */
public interface FontConfig {

    /** Switches to the fonts of the language, such as "en". */
    void applyLanguage(String language);

    /** Takes the names of the fonts to fall back on. */
    void applyNames(String[] names);
}
