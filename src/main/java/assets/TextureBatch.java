/*
 * Presents a Layer's images as textures. The Layer base is given the keys, stride and paths and
 * does the loading, and these accessors cast its images to Texture.
 */
package assets;

import app.draw.Layer;
import gui.element.Texture;

/**
 * A group of textures loaded together for a set of keys, for example the sprites of one widget.
 * The textures are there only while the stage needs one of the keys.
 */
public class TextureBatch extends Layer {

    public TextureBatch(int[] keys, int stride, String[] paths) {
        super(keys, stride, paths);
    }

    public final int count() {
        return getImageCount();
    }

    /** The texture at index, or null while it is not loaded. */
    public final Texture get(int index) {
        return (Texture) getImage(index);
    }

    public final Texture first() {
        // Null while the texture at index 0 is not loaded, even if later ones are.
        return get(0);
    }

    /**
     * The first loaded texture, or null while none is loaded.
     */
    public final Texture current() {
        // Scans in index order, so a later texture is returned only while every earlier one is
        // unloaded; an empty batch gives null.
        int count = count();
        for (int i = 0; i < count; i++) {
            Texture texture = get(i);
            if (texture != null) {
                return texture;
            }
        }
        return null;
    }
}
