/*
 * Reads a draw_region element: it resolves an image region label, then takes either an anchor or
 * explicit drawPosX and drawPosY offsets, plus a transform. With an anchor, AnchorLayout derives
 * the top-left position from the region's width and height. Either way setPlacement stores the
 * region, transform and position. readDrawRegions collects these elements through
 * XmlData.readList.
 */
package app.zenvario;

import app.collection.EntityList;
import app.geometry.Rect2D;
import app.graphics.AnchorLayout;
import app.lookup.LabelSearch;
import app.util.Supplier;
import app.xml.XmlData;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlDrawRegion extends XmlData
{
    /**
     * Given to readList so that it creates one empty draw region per element.
     */
    private static final Supplier factory = new XmlDrawRegionFactory();
    private ImageRegion region;
    /**
     * Transform code from RenderContext.parseTransform; 0 when no transform attribute is given.
     */
    private int transform;
    private int posX;
    private int posY;

    public static EntityList readDrawRegions(XmlPullParser xmlPullParser, ImageRegion[] regionArray) throws IOException, XmlPullParserException
    {
        // No enclosing list tag name is passed; each "draw_region" element receives regionArray as
        // its obj argument.
        return XmlData.readList(xmlPullParser, factory, null, "draw_region", regionArray, 8, 10);
    }

    /**
     * obj must be an ImageRegion[]. An anchor of -1 and positions of Integer.MIN_VALUE mark
     * attributes that are absent, so an explicit drawPosX of Integer.MIN_VALUE counts as missing.
     */
    @Override
    public void readFromXml(XmlPullParser xmlPullParser, Object obj) throws IOException
    {
        ImageRegion imageRegion = null;
        ImageRegion[] regionArray = (ImageRegion[])obj;
        int attrCntTotal = xmlPullParser.getAttributeCount();
        int nAnchor = -1;
        int nTransform = 0;
        int nDrawX = Integer.MIN_VALUE;
        int nDrawY = Integer.MIN_VALUE;
        for (int i = 0; i < attrCntTotal; i++) {
            String strName = xmlPullParser.getAttributeName(i);
            String strValue = xmlPullParser.getAttributeValue(i);
            if (!handleAttribute(strName, strValue)) {
                if (strName.compareTo("regLabel") == 0) {
                    // An unknown region label throws IOException, while an unknown attribute
                    // throws IllegalArgumentException.
                    int nIndex = LabelSearch.findInArray(regionArray, strValue, 0);
                    if (nIndex == -1) {
                        throw new IOException("XmlDataDrawRegion.createFromXml(): Invalid image region label - " + strValue);
                    }
                    imageRegion = regionArray[nIndex];
                } else if (strName.compareTo("anchor") == 0) {
                    nAnchor = RenderContext.parseAnchor(strValue);
                } else if (strName.compareTo("transform") == 0) {
                    nTransform = RenderContext.parseTransform(strValue);
                } else if (strName.compareTo("drawPosX") == 0) {
                    nDrawX = Integer.parseInt(strValue);
                } else if (strName.compareTo("drawPosY") == 0) {
                    nDrawY = Integer.parseInt(strValue);
                } else {
                    throw new IllegalArgumentException("XmlDataDrawRegion(): Invalid attribute in XML: " + strName);
                }
            }
        }
        applyValues(imageRegion, nDrawX, nDrawY, nAnchor, nTransform);
    }

    public int getPosX() {
        return this.posX;
    }

    public int getPosY() {
        return this.posY;
    }

    public ImageRegion getRegion() {
        return this.region;
    }

    public int getTransform() {
        return this.transform;
    }

    /**
     * The rectangle is laid out at origin 0,0 with the region's own size, so its left and top
     * become the drawing offsets.
     */
    protected void placeWithAnchor(ImageRegion imageRegion, int anchor, int transform) {
        Rect2D rect = new Rect2D();
        AnchorLayout.place(0, 0, imageRegion.getWidth(), imageRegion.getHeight(), anchor, transform, rect);
        setPlacement(imageRegion, rect.left, rect.top, transform);
    }

    protected void setPlacement(ImageRegion region, int posX, int posY, int transform) {
        setRegion(region);
        setTransform(transform);
        setPosX(posX);
        setPosY(posY);
    }

    public void setPosX(int posX) {
        this.posX = posX;
    }

    public void setPosY(int posY) {
        this.posY = posY;
    }

    public void setRegion(ImageRegion region) {
        this.region = region;
    }

    public void setTransform(int transform) {
        this.transform = transform;
    }

    /**
     * A region is required. Anchor and drawPosX/Y are mutually exclusive. Without an anchor, the
     * offsets are stored as given, and a missing offset is taken as 0.
     */
    protected void applyValues(ImageRegion region, int offsetX, int offsetY, int anchor, int transform) {
        if (region == null) {
            throw new IllegalArgumentException("XmlDataDrawRegion.createFromXml(): No image region specified!");
        } else if (anchor != -1) {
            // Giving either offset together with an anchor throws; for example, an anchor with
            // only drawPosX=5 fails.
            if (offsetX != Integer.MIN_VALUE || offsetY != Integer.MIN_VALUE) {
                throw new IllegalArgumentException("XmlDataDrawRegion.createFromXml(): Anchor and drawPosX/Y are mutually exclusive!");
            }
            placeWithAnchor(region, anchor, transform);
        } else {
            // For example, drawPosX=12 with no drawPosY is stored as (12, 0).
            setPlacement(region, offsetX == Integer.MIN_VALUE ? 0 : offsetX, offsetY == Integer.MIN_VALUE ? 0 : offsetY, transform);
        }
    }
}
