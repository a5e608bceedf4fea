/*
 * Maps names to short cloud ids through the preference-key encoding and reads their values from
 * the cloud preference section.
 */
package app.scene5;

import app.util.ArrayUtil;
import app.prefs.PreferenceKeys;

public abstract class CloudIds
{
	private final static char[] PREFIX_CHARS = { 'g' };

	// Returns the index of the stored key's prefix character, or null when it has none
	public static String idFromName(final String name)
	{
		final String encoded = PreferenceKeys.normalize(PreferenceKeys.toStorageKey(name));
		
		// Only four-character keys that begin with 'g' qualify; with that single prefix the result
		// is always "0", for example for "gab1".
		if (encoded.length() == 4)
		{
			final int index = ArrayUtil.indexOf(PREFIX_CHARS, encoded.charAt(0));
			
			if (index != -1)
				return Integer.toString(index);
		}

		return null;
	}
	
	public static String buildCloudId(final String prefix)
	{
		// For example, prefix "x" builds "gx00". An empty prefix throws
		// StringIndexOutOfBoundsException, and null is passed as the lookup default.
		final StringBuffer sb = new StringBuffer("0000");
		
		sb.setCharAt(0, PREFIX_CHARS[0]);
		sb.setCharAt(1, prefix.charAt(0));
		
		return PreferenceKeys.getValue("cloud", sb.toString(), null);
	}
}
