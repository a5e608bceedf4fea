/*
 * Holds a fixed-size array of planes as a bounding volume and classifies spheres against it by
 * signed distance. The planes belong to the set: copies duplicate each plane, and assign
 * overwrites them in place when the counts match. Transforms go to Plane.transformAll, so all
 * planes share one loaded matrix.
 */
package app.geometry;

import app.geom.Transform;
import app.log.Diagnostics;

public class PlaneSetBounds extends Shape3D {
    private Plane[] planes;

    public PlaneSetBounds(int numPlanes) {
        this.planes = new Plane[numPlanes];
        for (int i = 0; i < numPlanes; i++) {
            this.planes[i] = new Plane();
        }
    }

    /**
     * Deep copy: each plane is cloned through Plane.copy, so the new set shares no Plane objects
     * with source.
     */
    PlaneSetBounds(PlaneSetBounds source) {
        this.planes = new Plane[source.planes.length];
        int i = 0;
        while (true) {
            Plane[] planeArr = this.planes;
            if (i < planeArr.length) {
                planeArr[i] = (Plane) source.planes[i].copy();
                i++;
            } else {
                return;
            }
        }
    }

    @Override
    public Object copy() {
        return new PlaneSetBounds(this);
    }

    @Override
    public void accept(Sphere3D dest) {
        Diagnostics.failUnimplemented("KDOPF", "setSphereBounding");
    }

    @Override
    public void applyTransform(Transform transform) {
        Plane.transformAll(this.planes, transform);
    }

    /**
     * Returns 0 when the sphere lies wholly on the non-negative side of any plane (distance >=
     * radius), 1 when it straddles at least one plane, and 2 when it is inside all of them.
     * Example: radius 1 at distance 0.5 from a plane gives 1, unless another plane returns 0.
     */
    @Override
    public final int getContainmentType(float cx, float cy, float cz, float radius) {
        int best = 2;
        for (Plane plane : this.planes) {
            float dist = (plane.normalX * cx) + (plane.normalY * cy) + (plane.normalZ * cz) + plane.offset;
            if (dist >= radius) {
                return 0;
            }
            if (dist > (-radius)) {
                best = 1;
            }
        }
        return best;
    }

    public final Plane getPlane(int index) {
        return this.planes[index];
    }

    /**
     * dest must hold 3 floats for each entry of indices; the normals are packed as x, y, z in
     * index order.
     */
    public float[] packNormals(int[] indices, float[] dest) {
        int out = 0;
        for (int idx = 0; idx < indices.length; idx++) {
            Plane plane = getPlane(indices[idx]);
            int out2 = out + 1;
            dest[out] = plane.normalX;
            int out3 = out2 + 1;
            dest[out2] = plane.normalY;
            out = out3 + 1;
            dest[out3] = plane.normalZ;
        }
        return dest;
    }

    /**
     * Equal counts copy plane values in place and keep the existing Plane objects; otherwise the
     * superclass set takes over.
     */
    public void assign(PlaneSetBounds other) {
        if (this.planes.length == other.planes.length) {
            int i = 0;
            while (true) {
                Plane[] planeArr = this.planes;
                if (i < planeArr.length) {
                    planeArr[i].copyFrom(other.planes[i]);
                    i++;
                } else {
                    return;
                }
            }
        } else {
            super.set(other);
        }
    }
}
