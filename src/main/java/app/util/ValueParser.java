/*
 * Parses a string into the same boxed numeric type as an existing value; for example, "42" with a
 * current Integer 3 yields Integer 42.
 */
package app.util;

public abstract class ValueParser {

    public static Object parseValue(String value, Object currentValue) {
        // A String current value is returned unchanged and the input is ignored, while a null
        // current value falls through to the last branch and yields null.
        if (!(currentValue instanceof String)) {
            if (currentValue instanceof Byte) {
                // Malformed input throws NumberFormatException from the parse call.
                currentValue = new Byte(Byte.parseByte(value));
            } else if (currentValue instanceof Short) {
                currentValue = new Short(Short.parseShort(value));
            } else if (currentValue instanceof Integer) {
                currentValue = new Integer(Integer.parseInt(value));
            } else if (currentValue instanceof Long) {
                currentValue = new Long(Long.parseLong(value));
            } else if (currentValue instanceof Float) {
                currentValue = new Float(Float.parseFloat(value));
            } else if (currentValue instanceof Double) {
                currentValue = new Double(Double.parseDouble(value));
            } else {
                // Unsupported type.
                currentValue = null;
            }
        }
        return currentValue;
    }
}
