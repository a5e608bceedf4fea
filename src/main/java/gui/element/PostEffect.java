package gui.element;

/**
 * Takes over the drawing of images: a renderer with a post effect hands each image draw to it.
 */
public interface PostEffect {

    /**
     * Draws the region (sx, sy, sw, sh) of the texture with the transform code into (dx, dy, dw,
     * dh), turned about (originX, originY), in the color given by colorData.
     */
    void apply(Texture texture, float sx, float sy, float sw, float sh, int rotation, float dx, float dy, float dw,
            float dh, float originX, float originY, byte[] colorData);
}
