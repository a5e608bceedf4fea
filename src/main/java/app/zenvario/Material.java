/*
 * Reads material entries from a materials section through XmlData's list reader, one Material per
 * element, and encodes their file ids into a flat int array. During parsing each attribute goes to
 * handleAttribute, and onParsed then rejects a material without a file. encodeMaterials splits
 * each file's name hash into two ints through IdSplitter.
 */
package app.zenvario;

import app.collection.EntityList;
import app.lookup.IdSplitter;
import app.naming.NameHasher;
import app.util.Supplier;
import app.xml.XmlData;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * An image a sprite animation set draws from: {@code <material label="..." file="..."/>} in a
 * {@code <materials>} section. The file is named by the hash of its name.
 */
public class Material extends XmlData {
    /**
     * Makes a blank Material for each material element the list reader meets.
     */
    private static final Supplier factory = new Supplier() {
        @Override
        public Object get() {
            return new Material();
        }
    };

    private String file;

    public static EntityList readMaterials(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        return XmlData.readList(parser, factory, "materials", "material", null, 4, 4);
    }

    /**
     * Layout: [count, then per material the two parts of its file's name hash].
     */
    public static int[] encodeMaterials(Material[] materials) {
        // One slot holds the count and two hold each material, so three materials give seven ints,
        // with material i at 1 + 2i and 2 + 2i.
        int[] data = new int[1 + materials.length * 2];
        data[0] = materials.length;
        for (int i = 0; i < materials.length; i++) {
            int id = materials[i].getFileId();
            data[1 + i * 2] = IdSplitter.firstPart(id);
            data[2 + i * 2] = IdSplitter.secondPart(id);
        }
        return data;
    }

    @Override
    protected boolean handleAttribute(String name, String value) {
        // The base class takes the attributes it knows first, such as the label, so only the
        // others can set file.
        if (super.handleAttribute(name, value)) {
            return true;
        }
        if (name.compareTo("file") == 0) {
            file = value;
            return true;
        }
        return false;
    }

    @Override
    public void onParsed(XmlPullParser parser, Object context) {
        if (file == null) {
            throw new IllegalArgumentException("Material.readMaterials(): No file given for " + getLabel());
        }
    }

    /**
     * Hashes the file name again on every call; it relies on onParsed having rejected a material
     * with no file.
     */
    public final int getFileId() {
        return NameHasher.hash(file);
    }
}
