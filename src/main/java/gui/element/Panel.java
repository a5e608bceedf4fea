package gui.element;

/**
 * A sprite that shows one whole image at a scale.
 */
public class Panel extends Sprite {

    /**
     * A Sprite with two shortcuts for showing a whole image. setImage passes straight to
     * Sprite.setTexture, while setImageSized scales a display size that the caller gives instead
     * of the image's own size.
     */
    public Panel(ImageLoaderBase loader, int type, int subtype, int style) {
        super(loader, type, subtype, style);
    }

    protected Panel(Panel source) {
        super(source);
    }

    @Override
    public Object copy() {
        return new Panel(this);
    }

    /** The whole image at the scale, its point (pivotX, pivotY) on the origin. */
    public void setImage(Texture image, int mode, float scale, float pivotX, float pivotY) {
        setTexture(image, mode, scale, pivotX, pivotY);
    }

    /** The whole image shown width by height at the scale, its point (pivotX, pivotY) on the origin. */
    public void setImageSized(Texture image, float width, float height, int mode, float scale, float pivotX, float pivotY) {
        // The source is the full image and the destination is width*scale by height*scale at the
        // origin: width 100, height 50 and scale 2 stretch the image to 200 by 100 before the
        // pivot places it.
        setImageRegion(image, 0, 0, image.getWidth(), image.getHeight(), mode, 0, 0, width * scale, height * scale, pivotX,
                pivotY);
    }
}
