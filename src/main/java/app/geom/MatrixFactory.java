/*
 * Maps a numeric transform kind to a new, empty transform through one switch. Kind 2 has no case,
 * so like any unknown kind it yields null, and callers receive null for it.
 */
package app.geom;

/**
 * Makes a node transform of a kind, the value its getKind() reports: 0 translation, 1 uniform
 * scale, 3 full matrix, 4 translation, scale and quaternion rotation, 5 translation, scale and
 * Euler angles. Any other kind (-1 for none) gives null.
 */
public final class MatrixFactory {

    private MatrixFactory() {
    }

    public static Transform create(int kind) {
        switch (kind) {
            case 0:
                return new TranslatedTransform();
            case 1:
                return new ScaleTransform();
            case 3:
                return new Matrix4();
            case 4:
                return new RotationTransform();
            case 5:
                return new TranslationTransform();
            default:
                // Each call builds a new instance; nothing is cached.
                return null;
        }
    }
}
