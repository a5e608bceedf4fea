/*
 * Holds an image as a raw byte array plus its pixel format. allocateWithMask gets the bytes in one
 * of three ways: by expanding indexed data through a palette, by copying the given array, or by
 * allocating a zeroed array sized from size, count and the format's channel count. It then records
 * the size, the pixels and the format. Integer pixels for sub-images are derived from the bytes on
 * each request.
 */
package gui.element;

import app.graphics.DrawContext;
import app.graphics.Pixels;
import app.loader.AbstractBinaryLoader;
import app.util.ArrayUtil;
import java.io.DataInput;
import java.io.IOException;

public class PixelBuffer extends ImageElement {

    private byte pixels[];

    @Override
    protected DrawContext createSourceData() {
        return null;
    }

    @Override
    public Object copy() {
        return new PixelBuffer(this);
    }

    @Override
    public ImageElement createSubImage() {
        return getLoader().createImage(
            getPixelOffsets(),
            getWidth(),
            getHeight());
    }

    @Override
    public int[] getPixelOffsets() {
        return Pixels.toInts(getPixels(), getPixelFormat());
    }

    @Override
    public byte[] getPixels() {
        return pixels;
    }

    @Override
    public boolean isAnimated() {
        return false;
    }

    public void allocate(
            int pixelFormat, int size, int count,
            byte data[]) {
        allocateWithMask(pixelFormat, size, count, data, null);
    }

    public void allocateWithMask(
            int pixelFormat, int size, int count,
            byte pixels[], byte palette[]) {
        if (palette == null) {
            if (pixels == null) {
                // The length is size times count times channels: size 16, count 4 and a 3-channel
                // format give 192 bytes.
                pixels = new byte[
                    size * count
                    * Pixels.channelCount(pixelFormat)];
            } else {
                byte srcPixels[] = pixels;
                // The caller's array is copied, so later writes to it do not reach this buffer.
                pixels = new byte[srcPixels.length];
                System.arraycopy(srcPixels, 0, pixels, 0, srcPixels.length);
            }
        } else {
            // indexed data is expanded through the palette
            pixels = Pixels.expandPalette(pixels, palette, pixelFormat);
        }
        setSize(size, count);
        setPixels(pixels);
        setPixelFormat(pixelFormat);
    }

    protected void setPixels(byte pixels[]) {
        this.pixels = pixels;
        markDirty(2);
    }

    public PixelBuffer(ImageLoaderBase loader, int type) {
        super(loader, type);
    }

    public PixelBuffer(PixelBuffer source) {
        super(source);
        pixels = (byte[]) ArrayUtil.cloneArray(source.pixels);
    }

    @Override
    public void readFromStream(
            DataInput in,
            AbstractBinaryLoader loader)
            throws IOException {
        super.readFromStream(in, loader);
        // The base fields are read first and the loader then converts this item's own data under
        // code 102; the reads follow the order of the stream.
        loader.convertItem(102, this, in);
    }

}
