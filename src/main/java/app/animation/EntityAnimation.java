package app.animation;

import app.collection.EntityList;
import app.data.AttributeData;
import app.entity.EntitiesParser;
import app.scene3.SceneNode;
import app.util.Supplier;
import app.xml.XmlData;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** This class parses entity animations and links them to the target entity once
 * it is parsed.
 *
 */
public class EntityAnimation extends AnimationBase {

    private static final Supplier FACTORY = new EntityAnimationFactory();
/**
     * target entity's label
     */
    private String entityLabel;
    private int activeIntervalStart;
    private int activeIntervalFinish;

    private Capabilities animation;

    /** Parses the animations of the current XML element.
     * @param parser XML parser instance
     * @param modelList list of parsed models
     * @return parsed list of {@link EntityAnimation} readed from current XML
     * element.
     * @throws IOException if I/O Error occurs
     * @throws XmlPullParserException whenever XML Pull Parser gets fired.
     * @see EntityAnimation
     */
    public static EntityList parseAnimations(XmlPullParser parser, EntitiesParser[] modelList)
            throws IOException, XmlPullParserException {
        // Reads the "animations" container and builds one element per "animation" child through
        // FACTORY. The model list is handed on, and each element's onParsed receives it as its
        // value.
        return XmlData.readList(parser, FACTORY, "animations",
                "animation", modelList, 32, 10);
    }

    @Override
    protected boolean handleAttribute(String key, String value) {
        // Base-class attributes are matched first, and only keys they leave unhandled are checked
        // here.
        boolean handled = super.handleAttribute(key, value);
        if (!handled) {
            if (key.compareTo("entityLabel") == 0)
                entityLabel = value;
            else if (key.compareTo("activeIntervalStart") == 0)
                activeIntervalStart = Integer.parseInt(value);
            else if (key.compareTo("activeIntervalFinish") == 0)
                activeIntervalFinish = Integer.parseInt(value);
            else
                return handled;
            // Reached only when one of the three keys above matched. Any other key has already
            // returned false.
            handled = true;
        }
        return handled;
    }

    @Override
    public  void onParsed(XmlPullParser parser, Object value)
            throws IOException, XmlPullParserException {
        // Base attributes such as the repeat mode must be finalised before they are copied into
        // the animation below.
        super.onParsed(parser, value);

        EntitiesParser[] parsers = (EntitiesParser[]) value;
        // The target is looked up by label among the parsed models, and the cast requires that
        // model's entity to be a SceneNode.
        SceneNode target = (SceneNode) parsers[AttributeData.indexOf(parsers,
                entityLabel, 0)].getEntity();

        animation = new Capabilities(target, activeIntervalStart, activeIntervalFinish);
        animation.setRepeatMode(getRepeatMode());
        // The hash is recomputed before it is read, so the id reflects the attributes parsed for
        // this element.
        updateHash();
        animation.setId(getHash());
        animation.setLabel(getName());
    }

    public Capabilities getAnimation() {
        return animation;
    }
}
