/*
 * Holds one test for strings that carry content.
 */
package app.attributes;

/**
 * String checks for values read from text resources.
 */
public final class StringUtil {

	private StringUtil() {
	}

	/**
	 * True when s holds at least one character that is not white space; null and blank strings
	 * are not usable.
	 */
	public static boolean isUsable(String s) {
		// "  " gives false and " a " gives true; trim treats every character up to U+0020 as
		// blank.
		return s != null && s.trim().length() > 0;
	}
}
