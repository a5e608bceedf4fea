/*
 * Base for objects kept as elements of a level document: subclasses read a child element in
 * parseChildElement and write themselves in writeXml, while readElement, readElements and
 * writeElements position the XmlPull parser and walk lists. After each successful read the parser
 * sits past the element, so consecutive calls read consecutive siblings.
 */
package xml;

import java.io.IOException;

import app.collection.EntityList;
import xmlutil.XmlUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * An object read from and written to an element of a level document. Child elements are read in a
 * fixed order: each readElement call takes the next element if it has the expected name, so
 * optional elements may be missing.
 */
public abstract class XmlNode {

    /**
     * Builds the object of the child element name, whose start tag is current. It may read into
     * the element; the caller moves past the element's end tag afterwards.
     */
    protected abstract Object parseChildElement(XmlPullParser parser, String name, Object context)
            throws IOException, XmlPullParserException;

    public abstract void writeXml(XmlSerializer serializer) throws IOException;

    /**
     * Reads the next element if it is named name, returning what parseChildElement built for it
     * and leaving the parser after its end tag. Otherwise returns null and reads nothing.
     */
    protected Object readElement(XmlPullParser parser, Object context, String name)
            throws IOException, XmlPullParserException {
        if (XmlUtil.skipToTag(parser) != XmlPullParser.START_TAG || !name.equals(parser.getName())) {
            return null;
        }
        // Recording the depth of the start tag first lets skipToEnd stop at this element's end tag
        // and not at a nested one that ends earlier.
        int depth = parser.getDepth();
        Object result = parseChildElement(parser, name, context);
        XmlUtil.skipToEnd(parser, depth);
        // Moves off the end tag, so the next skipToTag sees the following sibling.
        parser.next();
        return result;
    }

    /**
     * Reads all following elements named name. Elements for which parseChildElement gives null
     * are left out; returns null when nothing is left.
     */
    protected Object[] readElements(XmlPullParser parser, Object context, String name)
            throws IOException, XmlPullParserException {
        EntityList results = new EntityList(8, 8);
        // Each pass consumes one matching element, so the loop always advances; it ends at the
        // first element of another name, a closing tag or the document end. For three such
        // elements where the second parses to null, the result has two entries.
        while (XmlUtil.skipToTag(parser) == XmlPullParser.START_TAG && name.equals(parser.getName())) {
            Object result = readElement(parser, context, name);
            if (result != null) {
                results.add(result);
            }
        }
        if (results.size() == 0) {
            return null;
        }
        Object[] array = new Object[results.size()];
        results.copyInto(array);
        return array;
    }

    /**
     * Writes every XmlNode of the list in order; other entries are skipped.
     */
    protected static void writeElements(XmlSerializer serializer, EntityList nodes) throws IOException {
        int count = nodes.size();
        for (int i = 0; i < count; i++) {
            Object node = nodes.get(i);
            if (node instanceof XmlNode) {
                ((XmlNode) node).writeXml(serializer);
            }
        }
    }
}
