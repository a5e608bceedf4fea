/*
 * Static helpers that test an integer against fixed code sets and map two privacy status strings
 * to 1 or 2; any other string, null included, maps to 0.
 */
package app.consent;

public abstract class PrivacyStatus
{
	public static boolean isPrivacyCode(int i)
	{
		return i == 1612 || i == 1610 || i == 1611;
	}

	public static boolean isConsentCode(int i, int j)
	{
		// Only the first argument decides the result.
		return i == 1610 || i == 1611;
	}

	public static int parsePrivacyStatus(String str)
	{
		if ("PrivacyStatusNonPersonalized".equals(str)) {
			return 1;
		}

		if ("PrivacyStatusPersonalized".equals(str)) {
			return 2;
		}

		return 0;
	}
}
