package app.loader;

import app.collection.ArrayFactory;
import app.collection.EntityList;
import app.element.ResourceNames;
import app.log.Diagnostics;
import app.resource.ResourceBank;
import app.xml.XmlFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/** This is loader base for those loader which uses XML as data format
 * mechanism for their resources persistence.
 */
public abstract class AbstractXmlLoader extends AbstractStreamLoader {

    private String encoding;


    public AbstractXmlLoader(ResourceBank loaders, int type, ArrayFactory pool) {
        super(loaders, type, ResourceNames.NAMES, pool);
        // The same encoding is used for parsing and serializing.
        encoding = "UTF-8";
    }


    @Override
    protected void readFrom(InputStream source, EntityList destination)
            throws IOException {
        String error = null;
        // A new parser is created on every call.
        XmlPullParser parser = XmlFactory.newParser();

        try {
            parser.setInput(source, encoding);
            parseObjects(parser, destination);
        } catch (XmlPullParserException e) {
            // Parser errors become an IOException carrying the line number. IOException and
            // runtime exceptions pass through unchanged.
            error = Diagnostics.formatMessage("EntityLoaderXml", "loadObjects",
                    "Fatal error in XML at line " + parser.getLineNumber()
                    + '\n' + e.getMessage());
        }

        if (error != null) throw new IOException(error);
    }


    /** This is virtual wrapper which loaders-implementations will have inside to parse
     * real object and place it into list as native entities.
     *
     * @param parser the parser to used for parsing objects from XML stream.
     * @param objects class-collection where could be added parsed objects.
     * @throws IOException if needed.
     * @throws XmlPullParserException if needed.
     */
    protected abstract void parseObjects(XmlPullParser parser, EntityList objects)
            throws IOException, XmlPullParserException;


    @Override
    protected void writeTo(OutputStream destination, int index,
            Object value) throws IOException {
        String error = null;
        XmlSerializer serializer = XmlFactory.newSerializer();

        try {
            String enc = getEncoding();
            serializer.setOutput(destination, enc);
            // The declaration names the encoding and marks the document as standalone="no".
            serializer.startDocument(enc, Boolean.FALSE);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            writeObjects(serializer, index, value);
            serializer.endDocument();
        } catch (Exception e) {
            error = Diagnostics.formatMessage("EntityLoaderXml", "saveObjects",
                    "Fatal error writing XML!\n" + e.getMessage());
        }

        if (error != null) throw new IOException(error);
    }


    protected final String getEncoding() {
        return encoding;
    }

    /** Encode given request's value into serialized XML form.
     *
     * @param out Serializer used for encoding XML output
     * @param index the request's index
     * @param obj the request's value to encode.
     * @throws IOException
     */
    protected void writeObjects(XmlSerializer out, int index, Object obj) throws IOException {
    }
}
