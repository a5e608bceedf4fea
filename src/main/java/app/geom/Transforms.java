/*
 * Holds one shared identity transform; the private constructor prevents instances.
 */
package app.geom;

/**
 * Shared transforms.
 */
public final class Transforms {

    /** The identity: a Matrix4 with no flags set. Never change it. */
    public static final Transform IDENTITY = new Matrix4();

    private Transforms() {
    }
}
