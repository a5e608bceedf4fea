/*
 * Keyed entry whose key is the current, changeable value. Its fixed alias is the given alias, or
 * the initial key when the alias is null.
 */
package game;

import app.data.Keyed;

public class NamedValue implements Keyed {
	private String			currentValue;
	private final String	alias;

	public NamedValue(String key, String alias) {
		setValue(key);
		if (alias != null) {
			this.alias = alias;
		}
		else {
			this.alias = key;
		}
	}

	@Override
	public String getKey() {
		return currentValue;
	}

	public void setValue(String key) {
		this.currentValue = key;
	}
}
