/*
 * Converts float arrays to and from separator-joined text. joinFloats writes the values and
 * parseFloats reads them back, so the two round-trip.
 */
package app.text;

/**
 * Float arrays written as text and read back: values joined by a separator, such as "1.5,2,0".
 */
public final class ArrayFactory {

    private ArrayFactory() {
    }

    /** The values of text from index start on, split at separator. */
    public static float[] parseFloats(String text, int start, char separator) {
        // Leading and trailing blanks are dropped first; blank input then gives an empty array
        // rather than one empty part.
        String rest = text.substring(start).trim();
        if (rest.length() == 0) return new float[0];
        // Pattern.quote makes separators such as '.' or '|' match literally. split drops trailing
        // empty parts, so "1,2," gives two values. An empty part in the middle, as in "1,,2",
        // makes Float.parseFloat throw NumberFormatException.
        String[] parts = rest.split(java.util.regex.Pattern.quote(String.valueOf(separator)));
        float[] values = new float[parts.length];
        for (int i = 0; i < parts.length; i++) values[i] = Float.parseFloat(parts[i].trim());
        return values;
    }

    /** count values from offset, joined by separator. */
    public static String joinFloats(float[] values, int offset, int count, char separator) {
        StringBuffer out = new StringBuffer();
        // The separator goes before every value but the first, and a count of 0 gives "". Floats
        // are appended in Java's form, so {1.5, 2, 0} becomes "1.5,2.0,0.0".
        for (int i = offset; i < offset + count; i++) {
            if (i > offset) out.append(separator);
            out.append(values[i]);
        }
        return out.toString();
    }
}
