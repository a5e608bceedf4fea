/*
 * Base for a level document object: subclasses build children in parseChild and emit XML in write,
 * while readElement and readChildren move an XmlPull parser through optional, named elements in a
 * fixed order. Each read skips text and comments to the next tag, takes it only if its name
 * matches, and normally leaves the parser just past that element, so the next read starts at the
 * following sibling.
 */
package xml;

import java.io.IOException;

import app.collection.EntityList;
import app.util.Destroyable;
import xmlutil.XmlUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * A whole level document: its root element is read through parseChild, and write produces it
 * again.
 */
public abstract class LevelXmlBase implements Destroyable {

    /** readElement mode: read only the start of the element, leaving the parser inside it. */
    protected static final int HEADER_ONLY = 2;

    /**
     * Builds the object of the element tagName, whose start tag is current.
     */
    protected abstract Object parseChild(XmlPullParser parser, String tagName, Object obj)
            throws IOException, XmlPullParserException;

    public abstract void write(XmlSerializer serializer) throws IOException;

    /**
     * Reads the next element if it is named name and returns what parseChild built for it, which
     * gets arg as its obj. With mode HEADER_ONLY the parser stays where parseChild left it;
     * otherwise it moves past the element's end tag. Returns null and reads nothing for another
     * element.
     */
    protected Object readElement(XmlPullParser parser, Object context, String name, int mode, Object arg)
            throws IOException, XmlPullParserException {
        if (XmlUtil.skipToTag(parser) != XmlPullParser.START_TAG || !name.equals(parser.getName())) {
            return null;
        }
        // The depth is taken before parseChild runs, so skipToEnd finds this element's own end tag
        // however far parseChild has read into it.
        int depth = parser.getDepth();
        Object result = parseChild(parser, name, arg);
        // HEADER_ONLY skips both steps below, leaving the rest of the element for the caller to
        // read.
        if (mode != HEADER_ONLY) {
            XmlUtil.skipToEnd(parser, depth);
            // next() steps off the end tag onto what follows it.
            parser.next();
        }
        return result;
    }

    /**
     * Reads all following elements named name; null results are left out, and null is returned
     * when nothing is left.
     */
    protected Object[] readChildren(XmlPullParser parser, Object context, String name)
            throws IOException, XmlPullParserException {
        EntityList results = new EntityList(8, 8);
        // The loop condition already matches the name, so a null from readElement here can only
        // come from parseChild, and that element is still consumed. The loop stops at the first
        // tag with another name, at an end tag or at the document end.
        while (XmlUtil.skipToTag(parser) == XmlPullParser.START_TAG && name.equals(parser.getName())) {
            Object result = readElement(parser, context, name, 0, null);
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
    public static void writeList(XmlSerializer serializer, EntityList nodes) throws IOException {
        XmlNode.writeElements(serializer, nodes);
    }
}
