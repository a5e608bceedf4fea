/*
 * Reads XML elements into labelled objects with a pull parser. readList drives the loop: for each
 * item tag it makes an object from the factory, lets readFromXml take the attributes through
 * handleAttribute, calls onParsed, and then requires the parser to stand on that item's end tag.
 * Subclasses extend handleAttribute or override readFromXml to take their own attributes and
 * children. Setting a label always recomputes its hash, which is also the element's id. The static
 * label helpers split a label such as "walk12" into a base and a number.
 */
package app.xml;

import app.collection.EntityList;
import app.data.Keyed;
import app.lookup.LabelSearch;
import app.naming.NameHasher;
import app.util.Supplier;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Base of the objects read from XML elements. An element may carry a "label" attribute, which
 * names it and gives its hash id; subclasses handle their own attributes in handleAttribute and
 * may read child elements in readFromXml. The index is the element's position in its list.
 */
public abstract class XmlData implements Keyed {
    private String label;
    private int hash;
    private int index;

    /**
     * Reads a list of elements named itemTag, each made by the factory, read with readFromXml
     * and then given onParsed, both with the context object. With a containerTag, the parser is
     * first moved to that element's start and the list ends at its end tag; without one, the
     * parser stands on the parent's start tag and the list ends at the parent's end tag.
     */
    public static EntityList readList(XmlPullParser parser, Supplier factory,
            String containerTag, String itemTag, Object context, int capacity, int growth)
            throws IOException, XmlPullParserException {
        EntityList list = new EntityList(capacity, growth);
        if (containerTag != null) {
            // Events are skipped until the container's start tag; nextTag throws
            // XmlPullParserException if it meets text that is not whitespace on the way.
            while (parser.getEventType() != XmlPullParser.START_TAG
                    || !containerTag.equals(parser.getName())) {
                parser.nextTag();
            }
        }
        // nextTag returns START_TAG for each item and END_TAG once the enclosing element closes,
        // which ends the loop.
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            // A child element with any other name fails here with XmlPullParserException.
            parser.require(XmlPullParser.START_TAG, null, itemTag);
            XmlData item = (XmlData)factory.get();
            item.readFromXml(parser, context);
            item.onParsed(parser, context);
            list.add(item);
            // After readFromXml the parser stands either on the item's start tag, when only
            // attributes were read, or on its end tag, when children were read; nextTag is called
            // only in the first case. For example, an empty region element reaches END_TAG with
            // that one call.
            if (parser.getEventType() != XmlPullParser.END_TAG) {
                parser.nextTag();
            }
            parser.require(XmlPullParser.END_TAG, null, itemTag);
        }
        if (containerTag != null) {
            parser.require(XmlPullParser.END_TAG, null, containerTag);
        }
        return list;
    }

    /** Returns a label without its trailing digits: "walk12" gives "walk". */
    public static String getLabelBase(String label) {
        // Only trailing digits are cut: "a1b2" gives "a1b" and "123" gives "".
        int end = label.length();
        while ((end > 0) && Character.isDigit(label.charAt(end - 1))) {
            end--;
        }
        return label.substring(0, end);
    }

    /** Returns the number after the base of a label: ("walk12", "walk") gives 12, "walk" 0. */
    public static int getLabelNumber(String label, String base) {
        // base must be a prefix of label; a leftover that is not a number, such as ("walkx",
        // "walk"), makes parseInt throw NumberFormatException.
        String digits = label.substring(base.length());
        return (digits.length() == 0) ? 0 : Integer.parseInt(digits);
    }

    /**
     * Reads the attributes of the element the parser stands on; every attribute must be one that
     * handleAttribute takes.
     */
    public void readFromXml(XmlPullParser parser, Object context)
            throws IOException, XmlPullParserException {
        for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
            String name = parser.getAttributeName(i);
            // The first attribute that handleAttribute declines aborts the read with
            // IllegalArgumentException.
            if (!handleAttribute(name, parser.getAttributeValue(i))) {
                throw new IllegalArgumentException(getClass().getName()
                        + ".readFromXml(): Invalid attribute in XML: " + name);
            }
        }
    }

    /** Called after the element has been read, with the same context; does nothing here. */
    public void onParsed(XmlPullParser parser, Object context)
            throws IOException, XmlPullParserException {
    }

    /** Takes the attributes common to all elements; returns false for any other. */
    protected boolean handleAttribute(String name, String value) {
        // compareTo returning 0 is an exact, case-sensitive match.
        if (name.compareTo("label") == 0) {
            setLabel(value);
            return true;
        }
        return false;
    }

    /** Fails when another element of the list already has this element's label. */
    public void checkLabel(EntityList list) {
        if ((label != null) && (LabelSearch.findInList(list, label, 0) != -1)) {
            throw new IllegalArgumentException("XmlData.checkLabel(): Duplicate label error: " + label);
        }
    }

    public final String getLabel() {
        return label;
    }

    /** The same as getLabel. */
    public final String getName() {
        return label;
    }

    /** Elements are found by their label (app.data.AttributeData.indexOf). */
    public final String getKey() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
        updateHash();
    }

    /** Recomputes the hash of the label. */
    public void updateHash() {
        // A null label gives hash 0, so all unlabelled elements share id 0.
        hash = (label != null) ? NameHasher.hash(label) : 0;
    }

    public final int getHash() {
        return hash;
    }

    /** The id of an element is the hash of its label. */
    public final int getId() {
        return hash;
    }

    public final int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
