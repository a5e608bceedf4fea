/*
 * Maps a priority name to its position, from LOWEST at 0 to HIGHEST at 4; an unknown name gives
 * INVALID_PRIORITY.
 */
package util.priority;

import app.text2.Strings;

public abstract class Priority {

    public static final int INVALID_PRIORITY = -1;

    private static final String NAMES[] = {
        "LOWEST", "LOW", "MEDIUM", "HIGH", "HIGHEST"
    };

    public static final int parse(String s) {
        int index = Strings.indexOfArray(NAMES, s);
        return index == -1 ? INVALID_PRIORITY : (index + 0);
    }

}
