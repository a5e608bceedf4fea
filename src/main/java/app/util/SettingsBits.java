/*
 * Scans a draw list's records in order and stops at the first record with the requested type and a
 * matching id, where -2 on either side matches every id.
 */
package app.util;

import app.draw.DrawList;

/**
 * Tests a list of (type, id) records, as the scenes put them in a draw list, for one record.
 */
public final class SettingsBits {

	/** The id that matches every id. */
	public static final int ANY_ID = -2;

	private SettingsBits() {
	}

	/**
	 * True when records holds the type with the id; an id of -2, asked for or stored, matches any
	 * id. A null list holds nothing.
	 */
	public static boolean isSet(DrawList records, int type, int id) {
		if (records == null) {
			return false;
		}
		int n = records.size();
		for (int i = 0; i < n; i++) {
			if (records.getType(i) == type) {
				int stored = records.getId(i);
				// For example, stored 5 asked as 7 does not match, stored -2 asked as 7 matches,
				// and stored 5 asked as -2 matches.
				if (stored == id || stored == ANY_ID || id == ANY_ID) {
					return true;
				}
			}
		}
		return false;
	}
}
