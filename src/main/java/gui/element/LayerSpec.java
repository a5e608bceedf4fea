/*
 * Holds one image layer's path and blend settings in public fields. setExtension rewrites the
 * path's extension and leaves any dots in directory names alone. SpriteFrame builds on this class.
 */
package gui.element;

/**
 * One image layer of a scene: its path, the image it shows (once known), and how it is blended:
 * opacity and brightness from 0 to 1, and a blend mode (0 normal).
 */
public class LayerSpec {

    public String path;
    public Object image;
    public float opacity = 1.0F;
    public int blendMode;
    public float brightness = 1.0F;

    public LayerSpec(String path) {
        this.path = path;
    }

    /** Gives the path the extension, replacing any it has. */
    public void setExtension(String extension) {
        // Only a dot after the last slash counts as an extension: "x/y.jpg" with "png" becomes
        // "x/y.png", while "a.b/c" keeps its whole path (dot 1 is before slash 3) and becomes
        // "a.b/c.png"; a path with no dot or slash compares -1 with -1 and is kept whole.
        int dot = path.lastIndexOf('.');
        int slash = path.lastIndexOf('/');
        String base = dot > slash ? path.substring(0, dot) : path;
        path = base + "." + extension;
    }
}
