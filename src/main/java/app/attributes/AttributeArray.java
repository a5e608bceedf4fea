/*
 * Wraps a list of strings with lookup and removal by equals.
 */
package app.attributes;

import java.util.ArrayList;

/**
 * The attribute strings kept by the app's storage.
 */
public class AttributeArray {
	private final ArrayList<String> values = new ArrayList<String>();

	public boolean contains(String value) {
		return values.contains(value);
	}

	public boolean remove(String value) {
		// Drops only the first equal string; false when none matches.
		return values.remove(value);
	}
}
