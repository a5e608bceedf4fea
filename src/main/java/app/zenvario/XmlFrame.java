/*
 * Reads the "frames" section. A frame_block child expands into a numbered run of frames, each with
 * one anchored region. A frame child has either one regLabel region or nested draw_region
 * children. Each frame's index is its position in the list, and duplicate labels are rejected.
 * encodeFrames packs the frames and their draw regions into a flat int array that the animation
 * encoding refers to by frame index.
 */
package app.zenvario;

import app.collection.EntityList;
import app.lookup.LabelSearch;
import app.xml.XmlData;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlFrame extends XmlData
{
    /**
     * One entry for a regLabel frame or a block frame; any number for nested draw regions.
     */
    private XmlDrawRegion[] regions;

    /**
     * Attributes here skip handleAttribute and any unknown attribute throws. The anchor defaults
     * to 9 and the transform to 0. The result is null when nFrames is absent or not positive.
     */
    private static XmlFrame[] readFrameBlock(XmlPullParser xmlPullParser, ImageRegion[] regionArray) throws IOException {
        int attrCntTotal = xmlPullParser.getAttributeCount();
        XmlFrame[] frames = null;
        int nFrames = 0;
        int nAnchor = 9;
        int nTransform = 0;
        String strLabelStart = null;
        String strRegLabelStart = null;
        for (int i = 0; i < attrCntTotal; i++) {
            String strName = xmlPullParser.getAttributeName(i);
            String strValue = xmlPullParser.getAttributeValue(i);
            if (strName.compareTo("labelStart") == 0) {
                strLabelStart = strValue;
            } else if (strName.compareTo("nFrames") == 0) {
                nFrames = Integer.parseInt(strValue);
            } else if (strName.compareTo("regLabelStart") == 0) {
                strRegLabelStart = strValue;
            } else if (strName.compareTo("anchor") == 0) {
                nAnchor = RenderContext.parseAnchor(strValue);
            } else if (strName.compareTo("transform") == 0) {
                nTransform = RenderContext.parseTransform(strValue);
            } else {
                throw new IllegalArgumentException("XmlDataFrame.createBlockFromXml(): Invalid attribute in XML: " + strName);
            }
        }
        // Frame and region numbers advance in step: with a frame start number of 1 and a region
        // start number of 5, frame 0 uses region 5 and frame 2 uses region 7.
        if (nFrames > 0) {
            frames = new XmlFrame[nFrames];

            String strFrameBase = XmlData.getLabelBase(strLabelStart);
            String strRegBase = XmlData.getLabelBase(strRegLabelStart);

            int iBegin = XmlData.getLabelNumber(strLabelStart, strFrameBase);
            int iRegBegin = XmlData.getLabelNumber(strRegLabelStart, strRegBase);

            for (int i = 0; i < nFrames; i++) {
                XmlFrame frame = new XmlFrame();
                frame.setLabel(strFrameBase + (iBegin + i));

                String strImageRegionLabel = strRegBase + (iRegBegin + i);
                int iImageRegion = LabelSearch.findInArray(regionArray, strImageRegionLabel, 0);
                if (iImageRegion == -1)
                {
                    throw new IOException("createFrameDataBlock(): Invalid image region label - " + strImageRegionLabel);
                }
                ImageRegion imageRegion = regionArray[iImageRegion];
                XmlDrawRegion drawRegion = new XmlDrawRegion();
                // The MIN_VALUE offsets mean no explicit position, so placement goes through the
                // anchor unless the anchor parses to -1.
                drawRegion.applyValues(imageRegion, Integer.MIN_VALUE, Integer.MIN_VALUE, nAnchor, nTransform);
                frame.setSingleRegion(drawRegion);
                frames[i] = frame;
            }
        }
        return frames;
    }

    /**
     * In XmlPullParser, 2 is START_TAG and 3 is END_TAG. The first start tag must be "frames".
     * Each later pass of the outer loop checks the end tag of the child just handled, because the
     * expected event and strThisTag change after the first pass.
     */
    public static XmlFrame[] readFrames(XmlPullParser xmlPullParser, Object obj) throws IOException, XmlPullParserException {
        EntityList frameList = new EntityList(32, 32);
        ImageRegion[] regionArray = (ImageRegion[])obj;
        while (xmlPullParser.nextTag() != 2) {
        }
        int nExpectedEvent = 2;
        String strThisTag = "frames";
        XmlFrame[] frameArray = null;
        while (true) {
            xmlPullParser.require(nExpectedEvent, null, strThisTag);
            while (true) {
                int nEvent = xmlPullParser.nextTag();
                nExpectedEvent = 3;
                // Seeing an END_TAG here means the "frames" element is closing, because child end
                // tags are consumed below or are already current.
                if (nEvent == 3) {
                    int nFrames = frameList.size();
                    // An empty frames element returns null, not an empty array.
                    if (nFrames > 0) {
                        frameArray = new XmlFrame[nFrames];
                        frameList.copyInto(frameArray);
                    }
                    return frameArray;
                }

                strThisTag = xmlPullParser.getName();
                // Whether the end tag of this element still has to be consumed
                boolean bCloseTag = true;

                // Read individual frames
                if (strThisTag.compareTo("frame_block") == 0) {
                    XmlFrame[] blockFrames = readFrameBlock(xmlPullParser, regionArray);
                    for (int j = 0; j < blockFrames.length; j++) {
                        XmlFrame frame = blockFrames[j];
                        String strFrameLabel = frame.getLabel();
                        if (LabelSearch.findInList(frameList, strFrameLabel, 0) == -1) {
                            // The index equals the list position, and encodeAnimations writes it
                            // as the frame reference.
                            frame.setIndex(frameList.size());
                            frameList.add(frame);
                        } else {
                            throw new IllegalArgumentException("XmlDataFrame.createFromXml(): Duplicate label error: " + strFrameLabel);
                        }
                    }
                } else if (strThisTag.compareTo("frame") == 0) {
                    XmlFrame frame = new XmlFrame();
                    frame.readFromXml(xmlPullParser, obj);
                    frame.checkLabel(frameList);
                    frame.setIndex(frameList.size());
                    frameList.add(frame);
                    // With nested regions the parser already sits on the END_TAG (3), so no end
                    // tag is consumed here, and the next tag is read without the END_TAG check.
                    bCloseTag = (xmlPullParser.getEventType() != 3);
                } else {
                    throw new IllegalArgumentException("XmlDataFrame.loadFrameData(): Unknown tag: " + strThisTag);
                }

                if (bCloseTag)
                {
                    xmlPullParser.nextTag();
                    break;
                }
            }
        }
    }

    /**
     * Layout: data[0] holds the frame count and data[1..n] the offset of each frame. Each frame
     * record has its region count, then 4 ints per region: image region index, transform, posX and
     * posY. For frames with 1 and 2 regions the size is 3+5+9=17, with offsets 3 and 8.
     */
    public static int[] encodeFrames(XmlFrame[] frameArray) {
        // Compute total size
        int totalSize = frameArray.length + 1; // +1 for the frame count
        for (XmlFrame frame : frameArray)
        {
            int regionCount = frame.getRegionCount();
            totalSize += (regionCount * 4) + 1; // *4 for each region's attributes, +1 for region count
        }

        // Build frame data
        int[] data = new int[totalSize];
        data[0] = frameArray.length;

        int index = frameArray.length + 1;
        for (int i = 0; i < frameArray.length; i++)
        {
            XmlFrame frame = frameArray[i];

            // Frame position
            data[i + 1] = index;

            int regionCount = frame.getRegionCount();
            data[index + 0] = regionCount;
            index++;

            // Populate draw regions
            for (int j = 0; j < regionCount; j++)
            {
                XmlDrawRegion drawRegion = frame.getRegion(j);
                data[index + 0] = drawRegion.getRegion().getIndex();
                data[index + 1] = drawRegion.getTransform();
                data[index + 2] = drawRegion.getPosX();
                data[index + 3] = drawRegion.getPosY();
                index += 4;
            }
        }
        return data;
    }

    public XmlFrame() {
    }

    /**
     * obj must be an ImageRegion[]. A regLabel gives one region placed by anchor. Without one, an
     * anchor or transform attribute is ignored and nested draw_region children are read instead.
     */
    @Override
    public void readFromXml(XmlPullParser xmlPullParser, Object obj) throws IOException, XmlPullParserException {
        int nAnchor = -1;
        int nTransform = 0;
        ImageRegion imageRegion = null;
        ImageRegion[] regionArray = (ImageRegion[])obj;
        int attrCntTotal = xmlPullParser.getAttributeCount();
        for (int i = 0; i < attrCntTotal; i++) {
            String strName = xmlPullParser.getAttributeName(i);
            String strValue = xmlPullParser.getAttributeValue(i);
            if (!handleAttribute(strName, strValue)) {
                if (strName.compareTo("regLabel") == 0) {
                    int nIndex = LabelSearch.findInArray(regionArray, strValue, 0);
                    if (nIndex == -1) {
                        throw new IllegalArgumentException("createFrameData(): Invalid image region label - " + strValue);
                    }
                    imageRegion = regionArray[nIndex];
                } else if (strName.compareTo("anchor") == 0) {
                    nAnchor = RenderContext.parseAnchor(strValue);
                } else if (strName.compareTo("transform") == 0) {
                    nTransform = RenderContext.parseTransform(strValue);
                } else {
                    throw new IllegalArgumentException("XmlDataFrame(): Invalid attribute in XML: " + strName);
                }
            }
        }
        if (imageRegion != null) {
            XmlDrawRegion drawRegion = new XmlDrawRegion();
            drawRegion.applyValues(imageRegion, Integer.MIN_VALUE, Integer.MIN_VALUE, nAnchor, nTransform);
            setSingleRegion(drawRegion);
            return;
        }
        // Reading the children advances the parser, which readFrames checks through the current
        // event type.
        setRegions(XmlDrawRegion.readDrawRegions(xmlPullParser, regionArray));
    }

    public XmlDrawRegion getRegion(int index) {
        return this.regions[index];
    }

    public int getRegionCount() {
        return this.regions.length;
    }

    /**
     * Replaces any earlier regions with a one-element array.
     */
    public void setSingleRegion(XmlDrawRegion drawRegion) {
        this.regions = new XmlDrawRegion[1];
        this.regions[0] = drawRegion;
    }

    /**
     * Copies the list into a new array of the list's size.
     */
    public void setRegions(EntityList regionList) {
        this.regions = new XmlDrawRegion[regionList.size()];
        regionList.copyInto(this.regions);
    }
}
