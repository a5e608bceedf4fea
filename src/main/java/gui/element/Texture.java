/*
 * Base for images owned by an ImageLoaderBase, which getLoader reads back as the parent node and
 * which makes duplicates. Subclasses supply pixels through getPixels and set the size with
 * setSize; they may override createRenderer to allow painting. getDrawContext raises the revision
 * before it delegates, so users can compare revisions to tell that the pixels may have changed.
 * Destroying the node calls releaseResources after the parent's onDestroy.
 */
package gui.element;

import app.geometry.ShapeAspect;
import app.graphics.DrawContext;
import app.graphics.Pixels;
import app.resource.NativeResource;
import app.ui.node.RefCountedNode;

/**
 * An image made by an ImageLoaderBase: its size, pixel format and a draw context that paints onto
 * it, made on first request. Flags: 16 the pixels can be changed, 32 the image has alpha.
 */
public abstract class Texture extends RefCountedNode implements NativeResource, ShapeAspect {

    protected int width;
    protected int height;
    /**
     * Fixed at construction, and also passed to the node as its subtype.
     */
    private final int pixelFormat;
    /** Raised each time a draw context is handed out, since the pixels may change through it. */
    private int revision;

    public Texture(ImageLoaderBase loader, int pixelFormat) {
        super(loader, 106, pixelFormat);
        this.pixelFormat = pixelFormat;
    }

    /**
     * Fills length bytes of data from offset with the low byte of value.
     */
    public static void copyBytes(byte[] data, int offset, int length, int value) {
        // The range runs from offset up to offset + length, exclusive; Arrays.fill throws for a
        // range outside data.
        java.util.Arrays.fill(data, offset, offset + length, (byte) value);
    }

    public final ImageLoaderBase getLoader() {
        return (ImageLoaderBase) getParent();
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final float getWidthToHeight() {
        // Computed in float: 300 by 200 gives 1.5.
        return (float) width / height;
    }

    public final float getHeightToWidth() {
        return (float) height / width;
    }

    public final int getPixelFormat() {
        return pixelFormat;
    }

    public final int getRevision() {
        return revision;
    }

    protected void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setLabel(String label) {
        setName(label);
    }

    /** True while the image is not destroyed and has a size. */
    public boolean isValid() {
        // A node marked dirty counts as destroyed here, so it is invalid even when it has a size.
        return !isMarkedDirty() && width > 0 && height > 0;
    }

    /**
     * A new context that paints onto this image; the caller destroys it when done.
     */
    public final DrawContext getDrawContext() {
        // The revision goes up even when createRenderer returns null.
        revision++;
        return createRenderer();
    }

    /** Makes a context that paints onto this image; images that cannot be painted return null. */
    protected DrawContext createRenderer() {
        return null;
    }

    /** The pixels as ARGB colors, row by row. */
    public abstract int[] getPixels();

    /**
     * The pixels converted to the given format (see Pixels.toBytes). With premultiplied set the
     * color channels are first multiplied by alpha.
     */
    public byte[] getPixelsAs(int format, boolean premultiplied) {
        int[] pixels = getPixels();
        if (premultiplied) {
            // Premultiplying works on the array that getPixels returned, before the bytes are made
            // from it.
            Pixels.premultiply(pixels);
        }
        return Pixels.toBytes(pixels, format);
    }

    /** A new image of the same size holding a copy of these pixels. */
    public Texture duplicate() {
        // This image's own loader makes the copy from the ARGB pixels and the size.
        return getLoader().createTexture(getPixels(), width, height);
    }

    /** Frees what the image holds; subclasses free their pixel memory. */
    protected void releaseResources() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // releaseResources runs after the node's own teardown.
        releaseResources();
    }
}
