/*
 * Reads the references section of an XML file into a list of ElementRef objects, one per reference
 * element, and then carries each reference's loaded state. parseRefs must be called with the
 * parser at or before the references start tag, and it leaves the parser on the matching end tag.
 * Loading code records the slot with setIndex and the data with setContents.
 */
package app.element;

import app.collection.EntityList;
import app.parse.ParsedFile;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A file that an XML resource refers to:
 * {@code <reference label="..." name="..." type="..."/>} in a {@code <references>} section.
 * The name is relative to the referring file and the type is the resource type it loads as; once
 * loaded, the reference holds the bank slot and the file's contents, found by label.
 */
public class ElementRef extends ParsedFile {
    private String label;
    private String name;
    private int type = -1;
    private int index = -1;
    private Object contents;

    /** Reads the references section. */
    public static EntityList parseRefs(XmlPullParser parser) throws IOException, XmlPullParserException {
        EntityList refs = new EntityList(8, 8);
        // Earlier tags are skipped; if the section is missing, nextTag fails with an
        // XmlPullParserException at the document's end.
        while (parser.getEventType() != XmlPullParser.START_TAG
                || !"references".equals(parser.getName())) {
            parser.nextTag();
        }
        // Each pass reads one reference; the loop ends at the first end tag, which must close
        // references.
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            parser.require(XmlPullParser.START_TAG, null, "reference");
            ElementRef ref = new ElementRef();
            // Unknown attributes throw; label is optional, so a reference may have a null label.
            for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
                String key = parser.getAttributeName(i);
                String value = parser.getAttributeValue(i);
                if (key.compareTo("label") == 0) {
                    ref.label = value;
                } else if (key.compareTo("name") == 0) {
                    ref.name = value;
                } else if (key.compareTo("type") == 0) {
                    // parseInt throws NumberFormatException on a non-numeric type.
                    ref.type = Integer.parseInt(value);
                } else {
                    throw new IllegalArgumentException("ElementRef.parseRefs(): Invalid attribute in XML: " + key);
                }
            }
            // -1 doubles as the unset mark, so type="-1" is rejected like a missing type.
            if ((ref.name == null) || (ref.type == -1)) {
                throw new IllegalArgumentException("ElementRef.parseRefs(): A reference needs a name and a type");
            }
            refs.add(ref);
            // The reference element must be empty: a child element makes the next require fail.
            parser.nextTag();
            parser.require(XmlPullParser.END_TAG, null, "reference");
        }
        parser.require(XmlPullParser.END_TAG, null, "references");
        return refs;
    }

    public final String getLabel() {
        return label;
    }

    public final String getName() {
        return name;
    }

    public final int getType() {
        return type;
    }

    /** Sets the bank slot the file was loaded into. */
    public void setIndex(int index) {
        this.index = index;
    }

    public Object getContents() {
        return contents;
    }

    public void setContents(Object contents) {
        this.contents = contents;
    }
}
