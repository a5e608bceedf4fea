/*
 * Abstract image factory and resource loader for type 2. Subclasses decode and create images,
 * while this class supplies tinting, raw pixel buffers, worker-thread loading and extension
 * lookup. It is its own view. Ref counting, the root node and layer drawing all go to the
 * ImageSourceFactory attached after construction, so retain, releaseRef and drawLayer throw
 * NullPointerException until attachSettings has run.
 */
package gui.element;

import app.game.GameContext;
import app.graphics.CanvasHost;
import app.graphics.Entity;
import app.graphics.Layer;
import app.graphics.Pixels;
import app.graphics.Renderable;
import app.graphics.Settings2;
import app.resource.ResourceLoader;
import app.resource.ResourceRef;
import app.resource.ResourceSlot;
import app.scene3.Stage;
import app.ui.node.NodeContainer;

import java.io.IOException;

/**
 * Makes images and the other graphics objects of a backend, and loads images (resource type 2)
 * for the resource bank. The stage it is serves as its own view, and it paints through the
 * factory that attachSettings hands it.
 */
public abstract class ImageLoaderBase extends Stage implements ResourceLoader, Entity {

    /** Extensions tried for image names that have none; the first is the default. */
    private static final String[] IMAGE_NAMES = { "png", "jpg" };

    private ImageSourceFactory factory;

    public ImageLoaderBase(GameContext context) {
        super(context, null);
        setView(this);
    }

    /** Called by the factory this loader serves; the settings must be an ImageSourceFactory. */
    protected void attachSettings(Settings2 settings) {
        // The cast throws ClassCastException for any other Settings2; ImageSourceFactory's
        // constructor makes this call with itself.
        this.factory = (ImageSourceFactory) settings;
    }

    public final ImageSourceFactory getFactory() {
        return factory;
    }

    public abstract Texture createEmptyImage(int width, int height);

    /** Decodes an image file held in data; null when the data cannot be decoded. */
    public abstract Texture decodeImage(byte[] data, int offset, int length);

    public abstract Texture createImageFromPixels(int[] pixels, int width, int height);

    public final Texture createTexture(int width, int height) {
        return createEmptyImage(width, height);
    }

    public final Texture createTexture(int[] pixels, int width, int height) {
        return createImageFromPixels(pixels, width, height);
    }

    /**
     * A copy of source in which every pixel takes the color's RGB and the source alpha scaled by
     * alpha/255, as used for text images drawn in one color.
     */
    public Texture createTinted(Texture source, int color, int alpha) {
        // The array returned by getPixels is rewritten in place before the new image is built from
        // it.
        int[] pixels = source.getPixels();
        int rgb = color & 0xffffff;
        for (int i = 0; i < pixels.length; i++) {
            // With source alpha 200 and alpha 128, a = 200 * 128 / 255 = 100 in integer division,
            // so results round down.
            int a = Pixels.channel(pixels[i], 0) * alpha / 255;
            // With inputs in 0..255, a fits the top byte; every pixel gets the same RGB, which
            // keeps the shape only as alpha.
            pixels[i] = (a << 24) | rgb;
        }
        return createImageFromPixels(pixels, source.getWidth(), source.getHeight());
    }

    /** An empty raw pixel image of the pixel format; its size and pixels come with allocate. */
    public PixelBuffer createImage(int pixelFormat) {
        PixelBuffer image = new PixelBuffer(this, 102);
        image.setPixelFormat(pixelFormat);
        return image;
    }

    /** A raw pixel image holding the ARGB pixels in format 2. */
    public ImageElement createImage(int[] pixels, int width, int height) {
        PixelBuffer image = new PixelBuffer(this, 102);
        // The ARGB ints are converted to format-2 bytes first, and allocate then sets the size and
        // pixels together.
        image.allocate(2, width, height, Pixels.toBytes(pixels, 2));
        return image;
    }

    /** Reads the slot's image and reports it with result 0. */
    protected abstract void loadPayload(ResourceSlot slot) throws IOException;

    /**
     * Loads the slot on a worker thread, for sources that may be slow. A failed load reports result
     * 2 with FALSE.
     */
    protected void loadFallback(final ResourceSlot slot) {
        // Only IOException becomes result 2; any other exception thrown by loadPayload ends the
        // worker without onResult being called.
        Thread worker = new Thread("ImageLoader") {
            public void run() {
                try {
                    loadPayload(slot);
                } catch (IOException e) {
                    slot.onResult(2, Boolean.FALSE);
                }
            }
        };
        // A daemon thread, so a pending load does not keep the JVM alive at exit.
        worker.setDaemon(true);
        worker.start();
    }

    @Override
    public void storeCached(ResourceSlot slot) throws IOException {
        // Unlike loadFallback, this runs on the caller's thread and lets IOException propagate.
        loadPayload(slot);
    }

    /** Images are not saved: the request ends with result 2 and FALSE. */
    @Override
    public void loadData(ResourceSlot slot, Object data, ResourceRef ref) throws IOException {
        slot.onResult(2, Boolean.FALSE);
    }

    @Override
    public boolean handlesType(int type) {
        return type == 2;
    }

    @Override
    public String[] getNames(int type) {
        // Other types get null, not an empty array.
        return handlesType(type) ? IMAGE_NAMES : null;
    }

    @Override
    public String getName(int type) {
        // Gives "png" for type 2 and null for any other type.
        return handlesType(type) ? IMAGE_NAMES[0] : null;
    }

    // A loader paints through its factory.

    @Override
    public NodeContainer getRootNode() {
        // Null until attachSettings has run.
        return factory;
    }

    @Override
    public void retain() {
        factory.retain();
    }

    @Override
    public void releaseRef() {
        factory.releaseRef();
    }

    @Override
    public void drawLayer(Layer layer, Object target, Renderable listener) {
        factory.drawLayer(layer, target, listener);
    }
}
