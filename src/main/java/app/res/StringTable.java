/*
 * Fills a HashMap from "id=text" lines through load, or from put, and answers lookups from it.
 * findString is the single lookup that get, getString, getStringAt and getFormatted build on.
 */
package app.res;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import app.text2.Strings;

/**
 * The game's texts by int id. A missing id reads as "#ERR#" through getString and as null through
 * findString.
 */
public class StringTable {

	public static final String MISSING = "#ERR#";

	private final HashMap<Integer, String> strings = new HashMap<Integer, String>();

	public void put(int id, String text) {
		// A repeated id replaces the earlier text. A null text is stored as it is, and then reads
		// as missing.
		strings.put(Integer.valueOf(id), text);
	}

	/**
	 * Reads UTF-8 lines of the form "id=text". Empty lines and lines starting with '#' are skipped,
	 * and "\n" in a text stands for a line break. Later lines replace earlier ones with the same
	 * id.
	 */
	public void load(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		String line;
		while ((line = reader.readLine()) != null) {
			if (line.length() == 0 || line.charAt(0) == '#') {
				continue;
			}
			int split = line.indexOf('=');
			// Lines with no '=' or with '=' first are skipped. A non-numeric id throws
			// NumberFormatException and ends the load.
			if (split > 0) {
				// Only the id is trimmed; spaces after '=' stay in the text, so "5= Hi" stores "
				// Hi".
				int id = Integer.parseInt(line.substring(0, split).trim());
				put(id, unescape(line.substring(split + 1)));
			}
		}
	}

	private static String unescape(String text) {
		// Text without a backslash is returned unchanged, with no copy made.
		if (text.indexOf('\\') == -1) {
			return text;
		}
		StringBuffer out = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\\' && i + 1 < text.length()) {
				char next = text.charAt(++i);
				// Any escaped character other than n stands for itself, so a doubled backslash
				// gives one. A lone backslash at the end is kept.
				out.append(next == 'n' ? '\n' : next);
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * The text for id, or null when there is none.
	 */
	public String findString(int id) {
		return strings.get(Integer.valueOf(id));
	}

	/**
	 * The text for id, or "#ERR#" when there is none.
	 */
	public String getString(int id) {
		String text = findString(id);
		return text != null ? text : MISSING;
	}

	public String getStringAt(int id) {
		return getString(id);
	}

	/**
	 * The text for id, or null when there is none.
	 */
	public String get(int id) {
		return findString(id);
	}

	/**
	 * The text for id with value put at its "%0".
	 */
	public String getFormatted(int id, int value) {
		// A missing id passes the "#ERR#" placeholder to formatOne rather than null.
		return Strings.formatOne(getString(id), new Integer(value));
	}

	/**
	 * The number of texts held.
	 */
	public int size() {
		return strings.size();
	}
}
