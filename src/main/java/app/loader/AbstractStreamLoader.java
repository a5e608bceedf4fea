package app.loader;

import app.collection.ArrayFactory;
import app.collection.EntityList;
import app.resource.ResourceBank;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** @see ResourceLoader
 */
public abstract class AbstractStreamLoader extends AbstractCodecLoader {


    public AbstractStreamLoader(ResourceBank ctx, int type, String[] strNames, ArrayFactory pool)
    {
        super(ctx, type, strNames, pool);
    }


    /** This is the common point for stream-layer based IO.
     *
     * @param source the byte-array data source, from where codecs would read
     * bytes content
     * @param offset offset where begin read bytes from
     * @param destination list of read objects where to retrieve read content.
     * @return number of read objects.
     * @throws IOException on i/o failure occurs.
     */
    @Override
    protected final int decode(byte[] source, int offset, EntityList destination)
            throws IOException {
        ByteArrayInputStream is = null;
        try {
            is = new ByteArrayInputStream(source, offset, source.length - offset);
            readFrom(is, destination);
            // The count is the size of the whole destination list, including anything it held
            // before this read.
            return destination.size();
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }

    protected abstract void readFrom(InputStream source, EntityList destination) throws IOException;


    @Override
    protected final byte[] encode(int index, Object requestValue) throws IOException {
        ByteArrayOutputStream os = null;
        try {
            os = new ByteArrayOutputStream();
            writeTo(os, index, requestValue);
            // Empty output is reported as null, not as a zero-length array.
            return os.size() > 0
                    ? os.toByteArray()
                    : null;
        } finally {
            if (os != null) {
                os.close();
            }
        }
    }


    /**
     * Writes nothing by default, so encode returns null unless a subclass overrides this.
     */
    protected void writeTo(OutputStream out, int index, Object obj) throws IOException {
    }
}
