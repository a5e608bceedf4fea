/*
 * Searches an EntityList linearly by name, passing over entries that are not Named instead of
 * failing. lookup reuses indexOf and then fetches the entry, so both give the same match.
 */
package naming;

import app.collection.EntityList;
import app.meta.Named;

/**
 * Finds named entries in a list by name.
 */
public final class NameLookup {

	private NameLookup() {
	}

	/**
	 * The index of the first Named entry at or after from whose name equals name, or -1.
	 */
	public static int indexOf(EntityList list, String name, int from) {
		// The list and the name must both be non-null.
		for (int i = from, n = list.size(); i < n; i++) {
			Object entry = list.get(i);
			if (entry instanceof Named && name.equals(((Named) entry).getName())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The first Named entry at or after from whose name equals name, or null.
	 */
	public static Object lookup(EntityList list, String name, int from) {
		int index = indexOf(list, name, from);
		return index == -1 ? null : list.get(index);
	}
}
