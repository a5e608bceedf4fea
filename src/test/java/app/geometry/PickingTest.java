/*
 * Exercises the ray and containment queries of the geometry classes. The ray helper builds a Ray3D
 * from an origin and a direction, which is then cast at a box, a sphere and a one-triangle mesh. A
 * hit returns the distance along the ray, and a miss returns Float.MAX_VALUE. A null hit vector is
 * passed where only the distance is wanted.
 */
package app.geometry;

import static org.junit.Assert.assertEquals;

import app.vecmath.Vector3;
import org.junit.Test;

public class PickingTest {

    private static Ray3D ray(float ox, float oy, float oz, float dx, float dy, float dz) {
        Ray3D ray = new Ray3D();
        ray.setRay(ox, oy, oz, dx, dy, dz);
        return ray;
    }

    @Test
    public void rayHitsBoxSphereAndMesh() {
        Vector3 hit = new Vector3();
        BoundingBox box = new BoundingBox(-1, -1, -1, 1, 1, 1);
        // From x = -5 heading toward +x, the ray meets the face x = -1 after 4 units, which is
        // also where hit is placed.
        assertEquals(4f, box.intersectRay(ray(-5, 0, 0, 1, 0, 0), hit), 1e-5f);
        assertEquals(-1f, hit.x, 1e-5f);
        // At y = 3 the ray passes above the box's top face at y = 1.
        assertEquals(Float.MAX_VALUE, box.intersectRay(ray(-5, 3, 0, 1, 0, 0), null), 0f);

        Sphere3D sphere = new Sphere3D();
        sphere.setSphere(0, 0, 0, 1);
        // From x = -3 the ray enters the unit sphere at x = -1, a distance of 2.
        assertEquals(2f, sphere.intersectRay(ray(-3, 0, 0, 1, 0, 0), null), 1e-5f);
        assertEquals(Float.MAX_VALUE, sphere.intersectRay(ray(-3, 2, 0, 1, 0, 0), null), 0f);

        // One triangle in the plane z = 0 facing +z, hit from above.
        float[] vertices = {0, 0, 0, 4, 0, 0, 0, 4, 0};
        short[] indices = {0, 1, 2};
        // Straight down from z = 5, the point (1,1) lies inside the triangle x + y <= 4, so it is
        // hit at distance 5.
        float t = MeshRaycast.raycastMesh(indices, null, vertices, -1, 4, 3, 3, null,
                ray(1, 1, 5, 0, 0, -1), hit, null);
        assertEquals(5f, t, 1e-5f);
        // At (3,3), x + y = 6 is past the triangle's long edge, so the ray misses.
        assertEquals(Float.MAX_VALUE, MeshRaycast.raycastMesh(indices, null, vertices, -1, 4, 3, 3,
                null, ray(3, 3, 5, 0, 0, -1), null, null), 0f);
    }

    @Test
    public void sphereGrowsToTheFarthestPoint() {
        Sphere3D sphere = new Sphere3D();
        sphere.setEmpty();
        sphere.extendBy(0, 0, 0);
        sphere.extendBy(3, 4, 0);
        sphere.extendBy(1, 0, 0);
        // The radius ends at 5, the distance of (3,4,0) from the first point, and the inner point
        // (1,0,0) leaves it unchanged.
        assertEquals(5f, sphere.radius, 1e-5f);
    }

    @Test
    public void frustumTellsInsideCrossingAndOutside() {
        FrustumShape frustum = new FrustumShape();
        frustum.setPlanes(1, 1, 1, 10);
        // The results run 2 for inside, 1 for crossing and 0 for outside. A radius-1 sphere at
        // depth 5 on the axis is inside, at x = 5 it straddles a side plane, and at x = 10 or at z
        // = -20 it is outside.
        assertEquals(2, frustum.getContainmentType(0, 0, -5, 1));
        assertEquals(1, frustum.getContainmentType(5, 0, -5, 1));
        assertEquals(0, frustum.getContainmentType(10, 0, -5, 1));
        assertEquals(0, frustum.getContainmentType(0, 0, -20, 1));
    }
}
