/*
 * Hands out Android's pull parser and serializer through android.util.Xml, with a new instance on
 * each call.
 */
package app.xml;

import android.util.Xml;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * Makes XML pull parsers and serializers.
 */
public class XmlFactory {

    public static XmlPullParser newParser() {
        return Xml.newPullParser();
    }

    public static XmlSerializer newSerializer() {
        return Xml.newSerializer();
    }
}
