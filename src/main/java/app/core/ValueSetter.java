/*
 * Switches on a property id to call the matching Transform setter, and returns false for every
 * other id.
 */
package app.core;

import app.geom.Transform;

/**
 * Applies animated property values to a node's transform. Property ids: 12 translation (x, y, z),
 * 13 scale (one uniform value or x, y, z), 14 orientation (a quaternion x, y, z, w).
 */
public final class ValueSetter {

    private ValueSetter() {
    }

    /** True when the property is a transform property and was applied. */
    public static boolean apply(Transform transform, int property, float[] values) {
        switch (property) {
            case 12:
                // With two values z is 0, so values {3, 4} set the translation to (3, 4, 0).
                transform.setTranslation(values[0], values[1], values.length > 2 ? values[2] : 0f);
                return true;
            case 13:
                // One value scales all three axes alike, so {2} gives (2, 2, 2); two values give a
                // z scale of 1.
                if (values.length == 1) transform.setScale(values[0], values[0], values[0]);
                else transform.setScale(values[0], values[1], values.length > 2 ? values[2] : 1f);
                return true;
            case 14:
                // Needs four values; fewer throw ArrayIndexOutOfBoundsException, as fewer than two
                // values do for translation.
                transform.setFour(values[0], values[1], values[2], values[3]);
                return true;
            default:
                return false;
        }
    }
}
