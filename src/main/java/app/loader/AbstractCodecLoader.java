package app.loader;

import app.collection.ArrayFactories;
import app.collection.ArrayFactory;
import app.collection.EntityList;
import app.prefs.PreferenceKeys;
import app.resource.PreferenceStore;
import app.resource.ResourceBank;
import app.resource.ResourceLoader;
import app.resource.ResourceRef;
import app.resource.ResourceSlot;
import app.resource.ResultHandler;
import app.stack.ValueStack;

import java.io.IOException;

/** @see ResourceLoader
 */
public abstract class AbstractCodecLoader implements ResourceLoader, ResultHandler {

    /**
     * Stack of requests being decoded.
     */
    private ValueStack requestStack;

    /**
     * Keys of the resources currently being encoded or decoded. peekKey reads the top.
     */
    private ValueStack encodingStack;
    
    /**
     * The parent IO context aka owner.
     */
    protected final ResourceBank context;

    /**
     * The type of current loader.
     *
     */
    private final int type;
    /**
     * The string representation of this loader individual types.
     */
    private final String[] names;
    /** Factory used for the list of parsed objects.
     */
    private ArrayFactory pool;
    /** List of parsed objects which gets stored after decoding.
     */
    private EntityList objects;
    private boolean singleResult;


    public AbstractCodecLoader(
            ResourceBank ctx, int type, String[] strNames, ArrayFactory pool)
    {
        requestStack  = new ValueStack(4, 4);
        encodingStack = new ValueStack(4, 4);

        context = ctx;
        this.type = type;
        this.names = strNames;
        // A null pool falls back to the default factory.
        if (pool != null) this.pool = pool;
        else this.pool = ArrayFactories.defaultFactory();

        objects = new EntityList(64, 64, this.pool);
    }


    @Override
    public void handleResult(ResourceSlot request, int packId, Object value) {
        // Pack 0 is decoded and pack 2 is forwarded unchanged. Any other pack id is dropped
        // without calling onResult.
        if (packId == 0) {
            if (value != null) {
                // The request stays on the stack during decoding so setCachedTag can link fetched
                // resources to it. The finally block pops it even when decoding fails.
                requestStack.push(request);
                try {
                    byte[] data;

                    if (value instanceof String) {
                        // Strings are turned into bytes with the platform default charset.
                        data = ((String) value).getBytes();
                    } else {
                        data = (byte[]) value;
                    }
                    value = decodeBytes(getType(),
                            request.getName(), data, 0, data.length);

                } catch (Exception e) {
                    // decoding failed: the undecoded value is passed on
                } finally {
                    requestStack.pop();
                }
            }
            // A null value is still reported to the request.
            request.onResult(0, value);
        } else  if (packId == 2) {
            request.onResult(2, value);
        }
    }


    @Override
    public void loadData(ResourceSlot request, Object value,
            ResourceRef storage) throws IOException {
        // Encoded bytes go to loader 0, and registering this as handler routes its result back
        // through handleResult.
        ResourceLoader loader = context.getLoader(0);
        byte[] data = encodeWith(request.getEffectiveIndex(),
                request.getName(), value);
        request.setHandler(0, this);
        loader.loadData(request, data, storage);
    }


    @Override
    public final String[] getNames(int type) {
        if (handlesType(type)) return getNames();
        else return null;
    }


    @Override
    public void flush() {
    }


    @Override
    public void storeCached(ResourceSlot request) throws IOException {
        // Storing is delegated to the loader for the data type of the request's index.
        int dataType = PreferenceStore.typeFor(request.getEffectiveIndex());
        ResourceLoader loader = context.getLoader(dataType);
        request.setHandler(dataType, this);
        loader.storeCached(request);
    }


    protected void setCachedTag(int index) {
        // Outside a decode no request is on the stack, so nothing is linked.
        ResourceSlot request = peekRequest();
        if (request != null) {
            ResourceSlot req = getContext().getSlot(index);
            request.addObserver(req);
        }
    }


    protected final String peekKey() {
        return PreferenceKeys.normalize((String) encodingStack.peek());
    }


    /** Returns list of parsed objects.
     *
     * @return list of parsed objects.
     */
    protected EntityList getObjects() {
        return objects;
    }


    /** Returns parsed object at given index.
     *
     * @param index one-based index of parsed object to fetch
     * @return target parsed object
     * @see #getObjects()
     */
    protected Object getObjectAt(int index) {
        // The index is one-based: index 1 reads element 0, and an index past the end gives null.
        --index;
        Object value = index < objects.size()? objects.get(index) : null;
        return value;
    }


    @Override
    public String getName(int type) {
        String[] names = getNames(type);
        if (names != null) return names[0];
        else return null;
    }


    protected final ResourceBank getContext() {
        return context;
    }


    protected final ResourceSlot peekRequest() {
        ResourceSlot re = null;
        if (!requestStack.isEmpty()) {
            re = (ResourceSlot) requestStack.peek();
        }
        return re;
    }


    public final int getType() {
        return type;
    }


    public final String[] getNames() {
        return names;
    }


    protected Object fetch(String key, int type) {
        // A null key is rejected before any resource is loaded.
        if (key == null) throw new NullPointerException();
        ResourceBank re = getContext();
        int index = re.loadResource(key, type, 9);
        // Records the fetched slot as a dependency of the request being decoded.
        setCachedTag(index);
        return re.getSlotValue(index);
    }


    /** Decodes given data and fills the objects list with list of parsed
     * resources.
     *
     * @param data bytecode or binary representation of loaded resource
     * @param offset current offset in data
     * @param objects items vector
     * @return number of objects in the list, 0 if nothing was decoded
     * @throws IOException if needed.
     */
    protected abstract int decode(byte[] data, int offset, EntityList objects)
            throws IOException;


    public final Object decodeBytes(int index, String key, byte[] data,
            int offset, int length) throws IOException {
        // The range must lie inside data. With 10 bytes, offset 2 and length 8 pass, but length 9
        // throws.
        if (offset < 0 || (length + offset) > data.length) throw new IndexOutOfBoundsException();
        Object result;

        // Pushed so decode implementations can read the key through peekKey.
        encodingStack.add(key);
        int count;
        try {
            count = decode(data, offset, objects);
        } catch (IOException | RuntimeException e) {
            objects.clear();
            throw e;
        } finally {
            encodingStack.pop();
        }
        // No decoded objects yields null. Otherwise the shared list is cleared after extraction so
        // the next decode starts empty.
        if (count == 0) {
            result = null;
        } else {
            result = extractResult(objects);
            objects.clear();
        }

        return result;
    }


    protected Object extractResult(EntityList items) {
        Object result;

        // With singleResult only the first item is returned. Otherwise all items are copied into
        // an array.
        if (singleResult) {
            result = items.get(0);
        } else {
            Object[] array = items.toArray(new Object[items.size()]);
            result = array;
        }

        return result;
    }
    

    /** Encodes given request's value into internal data format.
     *
     * @param index the request's index
     * @param value the request's value
     * @return the encoded bytes
     * @throws IOException if any I/O error occurs
     */
    protected abstract byte[] encode(int index, Object value)  throws IOException;


    public final byte[] encodeWith(int index, String key, Object value)
            throws IOException {
        byte[] result;

        encodingStack.add(key);
        result = encode(index, value);
        encodingStack.pop();

        return result;
    }


    /** If this loader does handle requests of given type returns <code>true</code>.
     * @param type request type
     * @return <code>true</code> if this loader does handle requests of given
     * type.
     * @see ResourceLoader
     */
    @Override
    public boolean handlesType(int type) {
        // A loader handles exactly one type.
        return type == this.type;
    }
}
