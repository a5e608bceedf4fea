package app.loader;

import app.collection.ArrayFactory;
import app.collection.EntityList;
import app.io.DataReader;
import app.resource.ResourceBank;

import java.io.DataInput;
import java.io.IOException;
import java.io.InputStream;

/** Parent-class for any binary data loader's implementation.
*/
public abstract class AbstractBinaryLoader extends AbstractStreamLoader {

    /** Buffer used for temporary storage of objects read from stream.
     * Used for lazy load of objects.
     * @see #getObjectAt(int)
     */
    private EntityList buffer = new EntityList(16, 16);
    /**
     * Passed to DataReader.wrap as the read buffer size.
     */
    private int bufferSize;


    public AbstractBinaryLoader(ResourceBank context, int type,
            String[] names, ArrayFactory pool, int bufferSize) {
        super(context, type, names, pool);
        this.bufferSize = bufferSize;
    }


    /** Falls back to the buffered items.
     */
    @Override
    public Object getObjectAt(int index) {
        Object result = super.getObjectAt(index);
        if (result == null) {
            // Indexes past the parsed objects continue into the buffer. With 3 objects, index 5
            // gives 5 - 1 - 3 = 1, the second buffered item.
            index -= 1 + getObjects().size();
            result = buffer.get(index);
        }

        return result;
    }


    /** This is binary implementation for this method, for the XML
     * analogy see <code>AbstractXmlLoader</code>.
     * @param source input stream from where read data from
     * @param objects list to fill with read objects
     * @throws IOException on i/o error.
     */
    @Override
    protected void readFrom(InputStream source, EntityList objects) throws IOException
    {
        DataInput stream = null;

        try {
            // The wrapper must also be an InputStream, since close and readAll cast it to one.
            stream = DataReader.wrap(source, bufferSize);

            readHeader(stream);
            readItems(stream, objects);
        } finally {
            // The stream is closed even when the header or items fail to read.
            if (stream != null) {
                ((InputStream) stream).close();
            }
        }

    }


    protected int getBufferSize() {
        return bufferSize;
    }


    /**
     * Converts a loaded item.
     *
     * @see #readItem(DataInput, int)
     */
    public abstract Object convertItem(int index, Object obj, DataInput input)
            throws IOException;


    /**
     * Fetch a single item. Should be called in succession after
     * readHeader() has been used.
     *
     * @param stream the input stream to use
     * @param index number of items read so far
     *
     * @return the item, or null if none should be kept
     * @throws IOException on error.
     */
    protected abstract Object readItem(DataInput stream, int index) throws IOException;


    /**
     * Reads the items of the stream into the given list.
     *
     * @throws IOException on error.
     */
    protected abstract void readItems(DataInput stream, EntityList objects)
        throws IOException;


    /** This method utilizes virtual method readItem() to read content of binary
     * entity from given input stream until no bytes are available.
     * @param stream input stream
     * @return list of read resources, or null if no item was read
     * @throws IOException on error
     * @see #readItem(DataInput, int)
     */
    protected Object[] readAll(DataInput stream) throws IOException {
        // Reading stops when available() reports 0. Null items are dropped, so the index passed
        // counts only kept items. Items left by a read that failed partway are dropped first.
        buffer.clear();
        while (((InputStream) stream).available() > 0) {
            Object item = readItem(stream, buffer.size());
            if (item != null) buffer.add(item);
        }
        int count = buffer.size();
        Object[] result = null;
        // When nothing was kept, null is returned instead of an empty array. The buffer is cleared
        // so a later call starts empty.
        if (count != 0) {
            result = new Object[count];
            buffer.copyInto(result);
            buffer.clear();
        }
        return result;
    }


    protected abstract void readHeader(DataInput stream) throws IOException;
}
