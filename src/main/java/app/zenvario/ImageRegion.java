/*
 * Reads the image regions of a regions section and packs them into a flat int array. readRegions
 * runs XmlData.readList with the material array as the context, so each region's readFromXml can
 * turn its material label into an index into that array. The regions then get their list positions
 * as their indexes. encodeRegions writes five ints per region after a leading count.
 */
package app.zenvario;

import app.lookup.LabelSearch;
import app.util.Supplier;
import app.xml.XmlData;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A rectangle of a material's image:
 * {@code <region label="..." material="..." x="" y="" width="" height=""/>} in a
 * {@code <regions>} section. Its index is its position in the region list.
 */
public class ImageRegion extends XmlData {
    /**
     * One shared factory gives readList a new region for each element.
     */
    private static final Supplier factory = new Supplier() {
        @Override
        public Object get() {
            return new ImageRegion();
        }
    };

    /**
     * -1 means that no material has been read yet.
     */
    private int material = -1;
    private int x;
    private int y;
    private int width;
    private int height;

    public static ImageRegion[] readRegions(XmlPullParser parser, Material[] materials)
            throws IOException, XmlPullParserException {
        app.collection.EntityList list =
                XmlData.readList(parser, factory, "regions", "region", materials, 32, 32);
        ImageRegion[] regions = new ImageRegion[list.size()];
        // The array is sized to the list, so every slot holds a parsed region.
        list.copyInto(regions);
        for (int i = 0; i < regions.length; i++) {
            regions[i].setIndex(i);
        }
        return regions;
    }

    /**
     * Layout: [count, then per region: material index, x, y, width, height].
     */
    public static int[] encodeRegions(ImageRegion[] regions) {
        // For example, two regions give 11 ints: data[0] is 2, region 0 fills data[1..5], and
        // region 1 fills data[6..10].
        int[] data = new int[1 + regions.length * 5];
        data[0] = regions.length;
        int offset = 1;
        for (int i = 0; i < regions.length; i++) {
            ImageRegion region = regions[i];
            data[offset++] = region.material;
            data[offset++] = region.x;
            data[offset++] = region.y;
            data[offset++] = region.width;
            data[offset++] = region.height;
        }
        return data;
    }

    @Override
    public void readFromXml(XmlPullParser parser, Object context)
            throws IOException, XmlPullParserException {
        Material[] materials = (Material[])context;
        for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
            String name = parser.getAttributeName(i);
            String value = parser.getAttributeValue(i);
            // The label attribute is taken by the base class first; every other attribute must be
            // one of the five below.
            if (handleAttribute(name, value)) {
                continue;
            }
            if (name.compareTo("material") == 0) {
                // The result is an index into the materials array, or -1 when no material has that
                // label.
                material = LabelSearch.findInArray(materials, value, 0);
                if (material == -1) {
                    throw new IllegalArgumentException("ImageRegion.readRegions(): Invalid material label - " + value);
                }
            } else if (name.compareTo("x") == 0) {
                // This and the other size attributes throw NumberFormatException on anything that
                // is not an integer.
                x = Integer.parseInt(value);
            } else if (name.compareTo("y") == 0) {
                y = Integer.parseInt(value);
            } else if (name.compareTo("width") == 0) {
                width = Integer.parseInt(value);
            } else if (name.compareTo("height") == 0) {
                height = Integer.parseInt(value);
            } else {
                throw new IllegalArgumentException("ImageRegion.readRegions(): Invalid attribute in XML: " + name);
            }
        }
        // The check runs after all attributes are read, so the material attribute may appear at
        // any position, but it must appear.
        if (material == -1) {
            throw new IllegalArgumentException("ImageRegion.readRegions(): No material given for " + getLabel());
        }
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }
}
