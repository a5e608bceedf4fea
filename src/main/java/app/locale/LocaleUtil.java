/*
 * Turns comma-separated locale lists into arrays and back, and picks the list entry that best fits
 * a device locale. It also maps locale codes to and from the int text ids of their display names,
 * with getLocaleName unpacking the four characters that getLocaleIndex packs.
 */
package app.locale;

import app.strings.TagIds;

/**
 * Locale codes such as "en" or "es", lists of them, and the text ids of their display names: the
 * name of a locale is the text whose id is the locale code as a four-character tag.
 */
public final class LocaleUtil {

	private LocaleUtil() {
	}

	/**
	 * Splits a comma-separated list, dropping blanks; null gives an empty array.
	 */
	public static String[] splitLocales(String list) {
		if (list == null) {
			return new String[0];
		}
		// Non-blank entries are compacted to the front of parts in place, then copied into an
		// array of the exact size; for example, " en, ,es " gives {"en", "es"}.
		String[] parts = list.split(",");
		int count = 0;
		for (int i = 0; i < parts.length; i++) {
			parts[i] = parts[i].trim();
			if (parts[i].length() > 0) {
				parts[count++] = parts[i];
			}
		}
		String[] locales = new String[count];
		System.arraycopy(parts, 0, locales, 0, count);
		return locales;
	}

	/**
	 * Joins without spaces, so splitLocales(join(a)) gives back a when no entry is blank, holds a
	 * comma or has surrounding spaces.
	 */
	public static String join(String[] locales) {
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < locales.length; i++) {
			if (i > 0) {
				out.append(',');
			}
			out.append(locales[i]);
		}
		return out.toString();
	}

	/**
	 * The locale of the list that matches deviceLocale, or null. An exact match wins; otherwise the
	 * language parts are compared, so "es_ES" and "es-MX" match "es".
	 */
	public static String findLocale(String[] locales, String deviceLocale) {
		if (deviceLocale == null) {
			return null;
		}
		for (int i = 0; i < locales.length; i++) {
			if (locales[i].equalsIgnoreCase(deviceLocale)) {
				return locales[i];
			}
		}
		// The exact pass covers the whole list first. With {"es", "es_MX"} and device "es_MX" the
		// second entry wins, while device "es-AR" falls through to "es".
		String language = languageOf(deviceLocale);
		for (int i = 0; i < locales.length; i++) {
			if (languageOf(locales[i]).equalsIgnoreCase(language)) {
				return locales[i];
			}
		}
		return null;
	}

	private static String languageOf(String locale) {
		int end = 0;
		while (end < locale.length() && locale.charAt(end) != '_' && locale.charAt(end) != '-') {
			end++;
		}
		return locale.substring(0, end);
	}

	/**
	 * The text id of the locale's display name.
	 */
	public static int getLocaleIndex(String locale) {
		return TagIds.tagId(locale);
	}

	/**
	 * The locale code of a display-name id made by getLocaleIndex.
	 */
	public static String getLocaleName(int index) {
		char[] chars = new char[4];
		for (int i = 0; i < 4; i++) {
			// Character i takes byte 3 - i, so the highest byte comes first; trim then drops any
			// characters at or below space at either end.
			chars[i] = (char) ((index >>> ((3 - i) * 8)) & 0xFF);
		}
		return new String(chars).trim();
	}
}
