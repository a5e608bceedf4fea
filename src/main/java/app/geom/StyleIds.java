/*
 * One static query whose value comes from CompositeTransform.getFlagsConstant, so the two always
 * agree.
 */
package app.geom;

/**
 * The transform kinds of node styles.
 */
public final class StyleIds {

    private StyleIds() {
    }

    /** The transform kind of styled nodes: translation, scale and quaternion rotation. */
    public static int getId() {
        return CompositeTransform.getFlagsConstant();
    }
}
