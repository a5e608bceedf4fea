/*
 * Wraps one Vector3 per instance, alongside a static array of 32 instance slots.
 */
package app.geometry;

import app.vecmath.Vector3;

public class VectorCache {
    private static final VectorCache[] pool = new VectorCache[32];
    public final Vector3 vector = new Vector3();
}
