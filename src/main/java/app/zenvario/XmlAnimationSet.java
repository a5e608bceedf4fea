/*
 * Parses one UTF-8 byte buffer in a fixed order: materials, image regions, frames, then
 * animations, with each stage resolving labels against the arrays from the stage before. buildData
 * copies each list to an array, encodes it as an int array, converts the result to a short array
 * and passes all four to SpriteDataBuilder. parse gives null in place of any failure.
 */
package app.zenvario;

import app.util.ArrayUtil;
import app.collection.EntityList;
import app.xml.XmlFactory;
import app.sprite.SpriteData;
import gui.element.SpriteDataBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlAnimationSet {
    private EntityList imageRefs;
    private EntityList regions;
    private EntityList frames;
    private EntityList animations;

    protected XmlAnimationSet(XmlPullParser xmlPullParser, byte[] data) throws IOException, XmlPullParserException {
        // imageRefs and animations are replaced by the lists read below; regions and frames keep
        // these instances and are filled.
        this.imageRefs = new EntityList(10, 10);
        this.regions = new EntityList(32, 32);
        this.frames = new EntityList(64, 64);
        this.animations = new EntityList(32, 32);
        // The read calls consume one document in sequence, so their order has to follow the
        // element order in the data.
        xmlPullParser.setInput(new ByteArrayInputStream(data), "UTF-8");
        this.imageRefs = Material.readMaterials(xmlPullParser);
        Material[] materials = new Material[this.imageRefs.size()];
        this.imageRefs.copyInto(materials);
        EntityList regionList = this.regions;
        ImageRegion[] imageRegions = ImageRegion.readRegions(xmlPullParser, materials);
        regionList.addAll(imageRegions);
        EntityList frameList = this.frames;
        XmlFrame[] frameArray = XmlFrame.readFrames(xmlPullParser, imageRegions);
        frameList.addAll(frameArray);
        this.animations = XmlAnimation.readAnimations(xmlPullParser, frameArray);
    }

    public static XmlAnimationSet parse(byte[] data) {
        XmlPullParser pullParser = XmlFactory.newParser();
        try {
            // Any exception, runtime ones included, becomes null, so callers must check the
            // result.
            return new XmlAnimationSet(pullParser, data);
        } catch (Exception e) {
            return null;
        }
    }

    public SpriteData buildData() {
        Material[] materials = new Material[this.imageRefs.size()];
        ImageRegion[] imageRegions = new ImageRegion[this.regions.size()];
        XmlFrame[] frameArray = new XmlFrame[this.frames.size()];
        XmlAnimation[] animationArray = new XmlAnimation[this.animations.size()];
        this.imageRefs.copyInto(materials);
        this.regions.copyInto(imageRegions);
        this.frames.copyInto(frameArray);
        this.animations.copyInto(animationArray);
        // Frame references in the encoded animations are the indexes readFrames assigned, which
        // match positions in frameArray because the frames list keeps their insertion order.
        return SpriteDataBuilder.build((short[]) ArrayUtil.convert(Material.encodeMaterials(materials), 1), (short[]) ArrayUtil.convert(ImageRegion.encodeRegions(imageRegions), 1), (short[]) ArrayUtil.convert(XmlFrame.encodeFrames(frameArray), 1), (short[]) ArrayUtil.convert(XmlAnimation.encodeAnimations(animationArray), 1));
    }
}
