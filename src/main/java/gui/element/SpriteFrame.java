/*
 * Extends LayerSpec with placement fields. The defaults centre the image (factors 0.5), keep scale
 * 1 and choose the fit mode from the area's shape (-1).
 */
package gui.element;

/**
 * How a scene image layer is shown: an optional region of it, where it sits (x and y
 * factors of the area), its scale, the fit mode (0 fit the width, 1 the height, -1 chosen from the
 * area's shape) and the pivot of the image (width and height factors).
 */
public class SpriteFrame extends LayerSpec {

    public TextureRegion region;
    public float xFactor = 0.5F;
    public float yFactor = 0.5F;
    public float scale = 1.0F;
    public int mode = -1;
    public float width = 0.5F;
    public float height = 0.5F;

    public SpriteFrame(String path) {
        super(path);
    }

    /** One centred, fitted frame per image path. */
    public static SpriteFrame[] fromNames(String[] names) {
        // Frames line up with names by index, and an empty names array gives an empty result.
        SpriteFrame[] frames = new SpriteFrame[names.length];
        for (int i = 0; i < names.length; i++) {
            frames[i] = new SpriteFrame(names[i]);
        }
        return frames;
    }
}
