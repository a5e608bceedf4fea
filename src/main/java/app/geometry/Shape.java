/*
 * Base for 2D and 3D bounding shapes; the defaults do nothing or report no axes, and subclasses
 * supply the dimension, sphere conversion, transforms, projection and point accumulation.
 * distanceTo runs a separating-axis test in both directions, each with one shape's own axes.
 * addPoints grows a shape from packed vertex data through extendBy.
 */
package app.geometry;

import app.geom.Transform;
import app.util.Copyable;
import app.vecmath.Vector3;

public abstract class Shape implements Copyable, Projector {

    /**
     * Holds the first direction's out vector while the reverse test overwrites out.
     */
    private static final Vector3 tmp = new Vector3();

    /**
     * Writes a into b when both exist; a null b gets a copy of a, and a null a gives null.
     */
    public static Shape mergeShapes(Shape a, Shape b) {
        if (a == null) return null;
        if (b == null) return (Shape) a.copy();
        b.set(a);
        return b;
    }

    protected abstract int getDimension();
    public abstract void accept(Sphere3D sphere);
    public abstract void applyTransform(Transform tf);

    public void project(float nx, float ny, float nz, float[] result) {
    }

    public int getAxisCount() {
        return 0;
    }

    public void extendBy(float x, float y, float z) {
    }

    public float[] getAxes(Shape other) {
        return null;
    }

    public Shape transform(Transform tf) {
        return null;
    }

    public float distanceTo(Shape other, Vector3 out) {
        float dist = BoundingUtils.separationDistance(this, this.getAxes(other), this.getAxisCount(), this.getDimension(), other, out);

        // A result of zero or less in either direction returns 0. When both are positive, the
        // smaller one is returned with its own out vector: 2 and 3 give 2, with out restored from
        // tmp.
        if (dist > 0.0f) {
            if (out != null) {
                tmp.copyFrom(out);
            }

            float reverseDist = BoundingUtils.separationDistance(other, other.getAxes(this), other.getAxisCount(), other.getDimension(), this, out);

            if (reverseDist > 0.0f) {
                if (dist < reverseDist) {
                    if (out != null) {
                        out.copyFrom(tmp);
                    }
                    return dist;
                } else {
                    return reverseDist;
                }
            }
            return 0.0f;
        }
        return 0.0f;
    }

    public boolean intersectShape(Shape other) {
        return false;
    }

    public boolean isValid() {
        return false;
    }

    public void recycle() { }

    public static Shape copyShape(Shape original) {
        Shape result = null;
        if (original != null) {
            result = (Shape) original.copy();
        }
        return result;
    }

    public void set(Shape other) {
    }

    public final void addPoint(Vector3 p) {
        this.extendBy(p.x, p.y, p.z);
    }

    public final void addPoints(short[] indices, float[] data, int offset, int count, int components, int stride) {
        // With fewer than three components z stays 0.
        float z = 0.0f;

        // count is an end index, not a length, so offset 2 and count 5 read entries 2, 3 and 4.
        for (int i = offset; i < count; ++i) {
            // Indices are read unsigned, so short values up to 65535 work.
            int idx = (indices == null) ? i : (indices[i] & 0xFFFF);
            // stride is the float distance between points; components only decides whether z is
            // read.
            int base = idx * stride;
            float x = data[base];
            float y = data[base + 1];

            if (components >= 3) {
                z = data[base + 2];
            }

            this.extendBy(x, y, z);
        }
    }
}
