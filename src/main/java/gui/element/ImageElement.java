/*
 * Abstract ref-counted node that records an image's size, pixel format and accumulated dirty bits,
 * parented to the loader that made it. Subclasses supply pixel access, copying and drawing. The
 * copy constructor carries size and format but not the dirty bits, so a copy starts with none set.
 */
package gui.element;

import app.graphics.DrawContext;
import app.loader.AbstractBinaryLoader;
import app.ui.node.RefCountedNode;

import java.io.DataInput;
import java.io.IOException;

/**
 * An image held as raw pixels of a pixel format (see app.graphics.Pixels), made by an image
 * loader. Dirty bits mark what changed since the image was last used: 2 the pixels.
 */
public abstract class ImageElement extends RefCountedNode {

    private int width;
    private int height;
    private int pixelFormat;
    private int dirty;

    protected ImageElement(ImageLoaderBase loader, int type) {
        super(loader, type, 0);
    }

    protected ImageElement(ImageElement source) {
        super(source);
        width = source.width;
        height = source.height;
        pixelFormat = source.pixelFormat;
    }

    public final ImageLoaderBase getLoader() {
        // The parent is cast, so this throws ClassCastException when the node's parent is not an
        // ImageLoaderBase.
        return (ImageLoaderBase) getParent();
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    protected void setSize(int width, int height) {
        // No checks are made, so zero or negative sizes are stored as given.
        this.width = width;
        this.height = height;
    }

    public final int getPixelFormat() {
        return pixelFormat;
    }

    protected void setPixelFormat(int pixelFormat) {
        this.pixelFormat = pixelFormat;
    }

    public final void markDirty(int bits) {
        // Bits only accumulate by OR. Marking 2 twice still reads 2, and marking 2 then 1 reads 3;
        // nothing in this class clears them.
        dirty |= bits;
    }

    /** The dirty bits marked so far. */
    public final int getDirtyBits() {
        return dirty;
    }

    /** A context that draws onto this image, or null for images that are not drawn into. */
    protected abstract DrawContext createSourceData();

    /** A new image of the same pixels, made by the loader. */
    public abstract ImageElement createSubImage();

    /** The pixels as ARGB colors. */
    public abstract int[] getPixelOffsets();

    public abstract byte[] getPixels();

    public abstract boolean isAnimated();

    /** Reads the node fields of a stored image; subclasses read their own after this. */
    public void readFromStream(DataInput in, AbstractBinaryLoader loader) throws IOException {
        readFrom(in, loader);
    }
}
