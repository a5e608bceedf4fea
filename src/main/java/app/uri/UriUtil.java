/*
 * Joins the scheme and the rest with "://" and does no encoding or checking of either part.
 */
package app.uri;

/**
 * Builds URI strings.
 */
public class UriUtil {

    /**
     * Joins a scheme and its scheme-specific part, e.g. ("fb", "profile/123") gives
     * "fb://profile/123".
     */
    public static String build(String scheme, String rest) {
        return scheme + "://" + rest;
    }
}
