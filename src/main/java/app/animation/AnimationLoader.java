package app.animation;

import app.collection.EntityList;
import app.element.ElementRef;
import app.entity.EntitiesParser;
import app.prefs.PreferenceKeys;
import app.loader.AbstractXmlLoader;
import app.collection.ArrayFactories;
import app.resource.ResourceBank;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** Loads entity animations from XML.
 *
 */
public class AnimationLoader extends AbstractXmlLoader {

    /** Instantiates a new animation loader.
     * @param loaders loaders used for resources.
     */
    public AnimationLoader(ResourceBank loaders) {
        // The loader type 9 matches the type used when loading each referenced resource in
        // parseObjects.
        super(loaders, 9, ArrayFactories.defaultFactory());
    }

    /** Parses the referenced resources, entities and animations of the XML file.
     *
     * @param parser XML Parser instance
     * @param objects list of parsed entities (objects)
     * @throws IOException if I/O Error occurs
     * @throws XmlPullParserException if XML Pull Parser Error occurs
     * @see XmlPullParser
     */
    @Override
    protected void parseObjects(XmlPullParser parser, EntityList objects)
            throws IOException, XmlPullParserException {
        // References, entities and animations are read in this order from one parser. Entities
        // need the resolved references, and animations need the parsed entities.
        EntityList refs = ElementRef.parseRefs(parser);
        ResourceBank resources = getContext();
        int count = refs.size();
        // Only valid while a decode is running, because it reads the key pushed by decodeBytes.
        // Reference names are resolved against it.
        String name = peekKey();
        ElementRef[] refArray = new ElementRef[count];

        for (int i = 0; i < count; ++i) {
            ElementRef ref = (ElementRef) refs.get(i);
            refArray[i] = ref;
            // Each reference is loaded and its index and contents stored before parseEntities sees
            // the array.
            int index = resources.loadResource(PreferenceKeys.key(name, ref.getName()),
                    ref.getType(), 9);
            ref.setIndex(index);
            ref.setContents(resources.takeValue(index));
        }
        EntityList parsers = EntitiesParser.parseEntities(parser, refArray);
        EntitiesParser[] parserArray = new EntitiesParser[parsers.size()];
        parsers.copyInto(parserArray);
        EntityList animationList = EntityAnimation.parseAnimations(parser,
                parserArray);
        count = animationList.size();
        for (int i = 0; i < count; ++i) {
            AnimationBase animation = (AnimationBase) animationList.get(i);
            // Every parsed element is assumed to be an EntityAnimation. The list receives its
            // Capabilities object, not the element itself.
            objects.add(((EntityAnimation) animation).getAnimation());
        }
    }
}
