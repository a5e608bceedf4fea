/*
 * Static helpers for the level document readers and writers: attribute maps, float attributes with
 * one special textual value, separator-delimited float lists, and two routines that move the
 * XmlPull parser to the next tag or to the end of the current element. Each writer is paired with
 * a reader so that the written text parses back to the same values.
 */
package xmlutil;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Helpers for reading and writing level documents with XmlPull.
 */
public final class XmlUtil {
    private XmlUtil() {
    }

    /** The attribute's value, or null when the current start tag lacks it. */
    public static String getAttributeValue(XmlPullParser parser, String name) {
        return parser.getAttributeValue(null, name);
    }

    /**
     * All attributes of the current start tag in namespace (any namespace when it is null),
     * except those named in excluded. Returns null when none is left.
     */
    public static Hashtable readAttributes(XmlPullParser parser, String namespace, String[] excluded) {
        Hashtable values = null;
        int count = parser.getAttributeCount();
        for (int i = 0; i < count; i++) {
            String name = parser.getAttributeName(i);
            // A null namespace disables this test, so attributes from every namespace are taken.
            if (namespace != null && !namespace.equals(parser.getAttributeNamespace(i))) {
                continue;
            }
            if (contains(excluded, name)) {
                continue;
            }
            // The table is created on the first kept attribute, which is why null, not an empty
            // table, comes back when none is kept.
            if (values == null) {
                values = new Hashtable();
            }
            values.put(name, parser.getAttributeValue(i));
        }
        return values;
    }

    /**
     * Writes every entry as an attribute, in key order so that output is stable.
     */
    public static void writeAttributes(XmlSerializer serializer, String namespace, Hashtable values)
            throws IOException {
        // Hashtable enumeration order is unspecified, so the keys are copied out and sorted;
        // values go through String.valueOf, so non-string values are written as their toString
        // text.
        String[] keys = new String[values.size()];
        int n = 0;
        for (Enumeration e = values.keys(); e.hasMoreElements();) {
            keys[n++] = (String) e.nextElement();
        }
        java.util.Arrays.sort(keys);
        for (int i = 0; i < n; i++) {
            serializer.attribute(namespace, keys[i], String.valueOf(values.get(keys[i])));
        }
    }

    /**
     * The attribute as a float, defaultValue when it is absent, and specialValue when its text is
     * specialText (for example "SIZE_ANY" for Float.MAX_VALUE).
     */
    public static float readFloatAttribute(XmlPullParser parser, String name, float defaultValue,
            String specialText, float specialValue) {
        String text = parser.getAttributeValue(null, name);
        if (text == null) {
            return defaultValue;
        }
        // Trimming first lets padded text such as " SIZE_ANY " match; any other text that is not a
        // valid float makes Float.parseFloat throw NumberFormatException.
        text = text.trim();
        if (text.equals(specialText)) {
            return specialValue;
        }
        return Float.parseFloat(text);
    }

    /**
     * Writes value as an attribute; specialValue is written as specialText, so that
     * readFloatAttribute reads it back.
     */
    public static void writeFloatAttribute(XmlSerializer serializer, String namespace, String name,
            float value, String specialText, float specialValue) throws IOException {
        // Float.toString gives text that Float.parseFloat reads back to the same float, so this
        // pairs with readFloatAttribute.
        serializer.attribute(namespace, name, value == specialValue ? specialText : Float.toString(value));
    }

    /**
     * Reads the text of the element whose start tag is current as floats split at separator; the
     * parser is left on the element's end tag.
     */
    public static float[] readFloatList(XmlPullParser parser, char separator)
            throws IOException, XmlPullParserException {
        // nextText needs the parser on a start tag and returns the element's text content.
        String text = parser.nextText();
        Vector parts = new Vector();
        int start = 0;
        int length = text.length();
        // Using <= also reads the token after the last separator. With ',' and text "1, 2,,3" the
        // tokens "1", "2", "" and "3" come out, the empty one is dropped and {1, 2, 3} results;
        // empty text gives an empty array.
        while (start <= length) {
            int stop = text.indexOf(separator, start);
            if (stop == -1) {
                stop = length;
            }
            String token = text.substring(start, stop).trim();
            if (token.length() > 0) {
                parts.addElement(token);
            }
            start = stop + 1;
        }
        float[] values = new float[parts.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = Float.parseFloat((String) parts.elementAt(i));
        }
        return values;
    }

    /**
     * Writes an element named name whose text is values joined by separator.
     */
    public static void writeFloatList(XmlSerializer serializer, String namespace, String name,
            float[] values, char separator) throws IOException {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                text.append(separator);
            }
            // append(float) writes the same text as Float.toString, which readFloatList parses
            // back.
            text.append(values[i]);
        }
        serializer.startTag(namespace, name);
        serializer.text(text.toString());
        serializer.endTag(namespace, name);
    }

    /**
     * Moves past text, comments and the like to the next start tag, end tag or document end, and
     * returns that event. A tag the parser already sits on is kept.
     */
    public static int skipToTag(XmlPullParser parser) throws IOException, XmlPullParserException {
        int event = parser.getEventType();
        // Stopping on END_DOCUMENT as well keeps the loop from running past the input.
        while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_TAG
                && event != XmlPullParser.END_DOCUMENT) {
            event = parser.next();
        }
        return event;
    }

    /**
     * Moves to the end tag at depth, the end of the element whose start tag was read there, unless
     * the parser already sits on it.
     */
    public static void skipToEnd(XmlPullParser parser, int depth) throws IOException, XmlPullParserException {
        int event = parser.getEventType();
        // Both the event and the depth must match, so end tags of nested elements are passed over:
        // started inside an element at depth 2 that holds a child, the child's end tag at depth 3
        // is skipped and the loop stops on the depth-2 end tag.
        while (!(event == XmlPullParser.END_TAG && parser.getDepth() == depth)
                && event != XmlPullParser.END_DOCUMENT) {
            event = parser.next();
        }
    }

    private static boolean contains(String[] names, String name) {
        // A null exclusion list excludes nothing.
        if (names != null) {
            for (int i = 0; i < names.length; i++) {
                if (name.equals(names[i])) {
                    return true;
                }
            }
        }
        return false;
    }
}
