/*
 * Moves attributes between XmlPull tags and a Hashtable. readAll copies them from the parser's
 * current start tag into the table, and writeAll writes a table back as attributes of the
 * serializer's open start tag, skipping those that match their defaults.
 */
package markup;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * Copies the attributes of a start tag to and from a table of string values.
 */
public final class AttributeArray {
    private AttributeArray() {
    }

    /** The attribute's value on the current start tag, or null. */
    public static String getAttribute(XmlPullParser parser, String name) {
        return parser.getAttributeValue(null, name);
    }

    /**
     * Puts the attributes of the current start tag into values: all of them when names is null,
     * otherwise only the named ones that are present.
     */
    public static void readAll(XmlPullParser parser, Hashtable values, String[] names) {
        // A null names list copies every attribute under its own name, without namespaces.
        if (names == null) {
            int count = parser.getAttributeCount();
            for (int i = 0; i < count; i++) {
                values.put(parser.getAttributeName(i), parser.getAttributeValue(i));
            }
        } else {
            for (int i = 0; i < names.length; i++) {
                // A null namespace tells XmlPull not to compare namespaces; absent attributes are
                // skipped rather than stored as null.
                String value = parser.getAttributeValue(null, names[i]);
                if (value != null) {
                    values.put(names[i], value);
                }
            }
        }
    }

    /**
     * Writes each entry of values as an attribute, in key order, leaving out those equal to their
     * entry in defaults (which may be null).
     */
    public static void writeAll(XmlSerializer serializer, String namespace, Hashtable values, Hashtable defaults)
            throws IOException {
        String[] keys = new String[values.size()];
        int n = 0;
        for (Enumeration e = values.keys(); e.hasMoreElements();) {
            keys[n++] = (String) e.nextElement();
        }
        // Sorting the keys gives the same attribute order on every write, since Hashtable
        // enumeration order is not defined; every key must be a String or the cast above throws.
        java.util.Arrays.sort(keys, 0, n);
        for (int i = 0; i < n; i++) {
            Object value = values.get(keys[i]);
            // An entry that equals its default is left out, so reading it back must fall back to
            // the defaults table; a key missing from defaults is always written.
            if (defaults != null && value.equals(defaults.get(keys[i]))) {
                continue;
            }
            serializer.attribute(namespace, keys[i], String.valueOf(value));
        }
    }
}
