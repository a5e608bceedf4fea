/*
 * Finds where a ray first meets a triangle mesh whose vertices sit in a byte, short, 16.16
 * fixed-point int or float array, and reorders triangle indices to reverse their winding.
 * raycastMesh decodes each triangle's corners into a three-slot scratch pool, walking indexed or
 * unindexed triangle lists and triangle strips. It hands each triangle to rayTriangleDistance and
 * keeps the smallest distance together with its hit point. Every method works through the same
 * static scratch vectors, so calls must not run at the same time on more than one thread.
 */
package app.geometry;

import app.util.ArrayUtil;
import app.vecmath.Vector3;

/**
 * Ray casting against triangle meshes.
 */
public class MeshRaycast {

    /**
     * Three rotating corner slots: raycastMesh loads a strip's vertices into them in turn, so each
     * new triangle reuses the two corners it shares with the one before.
     */
    private static final Vector3[] scratchPool = new Vector3[3];
    private static final Vector3 scratchOrigin = new Vector3();
    private static final Vector3 scratchDirection = new Vector3();
    private static final Vector3 scratchEdge1 = new Vector3();
    private static final Vector3 scratchEdge2 = new Vector3();
    private static final Vector3 scratchTo = new Vector3();
    private static final Vector3 scratchP = new Vector3();
    private static final Vector3 scratchQ = new Vector3();
    /**
     * Receives each candidate hit point from rayTriangleDistance; raycastMesh copies it out only
     * when that distance beats the best so far.
     */
    private static final Vector3 scratchHit = new Vector3();

    static {
        // Filled once at class load so the pool slots are never null when raycastMesh first calls
        // set on them.
        for (int i = 0; i < scratchPool.length; i++) {
            scratchPool[i] = new Vector3();
        }
    }

    /**
     * Returns the distance from origin along direction to the triangle p0, p1, p2, or
     * Float.MAX_VALUE on a miss, and writes the hit point into result when result is non-null. The
     * barycentric u and v are tested against the undivided determinant and divided only once a hit
     * is certain. For example, determinant 2, u 0.5 and v 1 give weights 0.25 and 0.5, so the hit
     * is p0 + 0.25·edge1 + 0.5·edge2. The distance is a multiple of direction, so it is a true
     * length only when direction has unit length.
     */
    public static float rayTriangleDistance(Vector3 p0, Vector3 p1, Vector3 p2,
            Vector3 origin, Vector3 direction, Vector3 result) {
        Vector3 edge1 = scratchEdge1;
        edge1.setDifference(p1, p0);
        Vector3 edge2 = scratchEdge2;
        edge2.setDifference(p2, p0);
        Vector3 p = scratchP;

        p.setCross(direction, edge2);
        float determinant = edge1.dotWith(p);

        // Only a positive determinant passes, so a ray parallel to the triangle and a ray reaching
        // its other side both miss; a near-zero value would also make the later division huge.
        if (determinant < 1.0e-6f) {
            return Float.MAX_VALUE;
        }

        Vector3 t = scratchTo;
        t.setDifference(origin, p0);
        float u = t.dotWith(p);
        // u, scaled by the determinant, must lie within 0..determinant, or the crossing point lies
        // outside the triangle along edge1.
        if (u < 0.0f || u > determinant) {
            return Float.MAX_VALUE;
        }

        Vector3 q = scratchQ;
        q.setCross(t, edge1);
        float v = direction.dotWith(q);
        // A u + v greater than the determinant puts the point past the edge joining p1 and p2.
        if (v < 0.0f || u + v > determinant) {
            return Float.MAX_VALUE;
        }

        float result0 = edge2.dotWith(q);
        float invDetQuantity = 1.0f / determinant;
        result0 *= invDetQuantity;
        // A negative distance is a crossing behind the origin, which counts as a miss.
        if (result0 < 0.0f) {
            return Float.MAX_VALUE;
        }
        float u2 = u * invDetQuantity;
        float v2 = v * invDetQuantity;
        // result is written only on a hit, so after a miss it keeps whatever it held before.
        if (result != null) {
            result.copyFrom(p0);
            result.addScaled(edge1, u2);
            result.addScaled(edge2, v2);
        }
        return result0;
    }

    /**
     * Returns the nearest hit distance, or Float.MAX_VALUE when nothing is hit. When result and
     * resultVertex are non-null it also copies that hit point and reads resultVertex from
     * vertexBuffer. With stripVertexCounts each outer step is one strip; without it each step is
     * one triangle. Indices are read as unsigned shorts, and null indices means the vertices are
     * taken in order. vertexStride counts array elements.
     */
    public static float raycastMesh(short[] indices, short[] stripVertexCounts, Object vertices,
            int indexCount, int vertexType, int vertexComponentCount, int vertexStride,
            Object vertexBuffer, Ray3D ray, Vector3 result, Vector3 resultVertex) {
        boolean set3D = vertexComponentCount >= 3;
        ray.getOrigin(scratchOrigin);
        ray.getDirection(scratchDirection);

        // An indexCount of -1 asks for the count to be derived: the number of strips, else the
        // number of index triples, else, in the switch below, vertex elements / stride / 3. For
        // example, 36 floats at stride 3 give 12 vertices and 4 triangles. If none of these
        // applies the count stays -1 and the loop does nothing.
        if (indexCount == -1) {
            if (stripVertexCounts != null) {
                indexCount = stripVertexCounts.length;
            } else if (indices != null) {
                indexCount = indices.length / 3;
            }
        }

        byte[] byteVertices = null;
        short[] shortVertices = null;
        int[] fixedVertices = null;
        float[] floatVertices = null;
        // vertexType selects the array type vertices is cast to: 0 byte, 1 short, 66 fixed-point
        // int and 4 float; an array of another type throws ClassCastException.
        switch (vertexType) {
            case 0:
                byteVertices = (byte[]) vertices;
                if (indexCount == -1) {
                    indexCount = byteVertices.length / vertexStride / 3;
                }
                break;
            case 1:
                shortVertices = (short[]) vertices;
                if (indexCount == -1) {
                    indexCount = shortVertices.length / vertexStride / 3;
                }
                break;
            case 66:
                fixedVertices = (int[]) vertices;
                if (indexCount == -1) {
                    indexCount = fixedVertices.length / vertexStride / 3;
                }
                break;
            case 4:
                floatVertices = (float[]) vertices;
                if (indexCount == -1) {
                    indexCount = floatVertices.length / vertexStride / 3;
                }
                break;
        }

        float minResult = Float.MAX_VALUE;
        int indexPos = 0;
        for (int i = 0; i < indexCount; i++) {
            int vertexLength = 1;
            if (stripVertexCounts != null) {
                // A strip of n vertices yields n - 2 triangles, with the count read as unsigned;
                // without strips exactly one triangle is read per step.
                vertexLength = (stripVertexCounts[i] & 0xFFFF) - 2;
            }

            int i0;
            int i2;
            if (indices == null) {
                i0 = indexPos++;
                i2 = indexPos++;
            } else {
                // Masking with 0xFFFF turns a negative short such as -1 into 65535, so indices up
                // to 65535 work.
                i0 = indices[indexPos++] & 0xFFFF;
                i2 = indices[indexPos++] & 0xFFFF;
            }

            Vector3 p1;
            Vector3 p2;
            switch (vertexType) {
                case 0:
                    // The first two corners go into slots 1 and 2; the inner loop puts the third
                    // corner in slot 0.
                    p1 = scratchPool[1];
                    int p1Ix = i0 * vertexStride;
                    p1.set(byteVertices[p1Ix], byteVertices[p1Ix + 1], set3D ? byteVertices[p1Ix + 2] : 0.0f);

                    p2 = scratchPool[2];
                    int p2Ix = i2 * vertexStride;
                    p2.set(byteVertices[p2Ix], byteVertices[p2Ix + 1], set3D ? byteVertices[p2Ix + 2] : 0.0f);
                    break;
                case 1:
                    p1 = scratchPool[1];

                    i0 *= vertexStride;
                    p1.set(shortVertices[i0], shortVertices[i0 + 1], set3D ? shortVertices[i0 + 2] : 0.0f);

                    p2 = scratchPool[2];
                    i2 *= vertexStride;
                    p2.set(shortVertices[i2], shortVertices[i2 + 1], set3D ? shortVertices[i2 + 2] : 0.0f);
                    break;
                case 66:
                    // 16.16 fixed-point coordinates
                    p1 = scratchPool[1];

                    i0 *= vertexStride;
                    p1.set(fixedVertices[i0] * 1.5258789e-05f,
                            fixedVertices[i0 + 1] * 1.5258789e-05f,
                            set3D ? fixedVertices[i0 + 2] * 1.5258789e-05f : 0.0f);

                    p2 = scratchPool[2];
                    i2 *= vertexStride;
                    p2.set(fixedVertices[i2] * 1.5258789e-05f,
                            fixedVertices[i2 + 1] * 1.5258789e-05f,
                            set3D ? fixedVertices[i2 + 2] * 1.5258789e-05f : 0.0f);
                    break;
                case 4:
                    p1 = scratchPool[1];

                    i0 *= vertexStride;
                    p1.set(floatVertices[i0], floatVertices[i0 + 1], set3D ? floatVertices[i0 + 2] : 0.0f);

                    p2 = scratchPool[2];
                    i2 *= vertexStride;
                    p2.set(floatVertices[i2], floatVertices[i2 + 1], set3D ? floatVertices[i2 + 2] : 0.0f);
                    break;
                default:
                    break;
            }

            // cur, pp1 and pp0 name the slots holding the triangle's first, second and newest
            // corner; they rotate after each triangle so the oldest slot takes the next vertex.
            int cur = 1;
            int pp1 = 2;
            int pp0 = 0;

            for (int j = 0; j < vertexLength; j++) {
                if (indices == null) {
                    i2 = indexPos++;
                } else {
                    i2 = indices[indexPos++] & 0xFFFF;
                }
                // From here i2 is an element offset, and it is also the offset that resultVertex
                // reads from below.
                i2 *= vertexStride;
                switch (vertexType) {
                    case 0:
                        Vector3 p2Current = scratchPool[pp0];
                        p2Current.set(byteVertices[i2], byteVertices[i2 + 1], set3D ? byteVertices[i2 + 2] : 0.0f);
                        break;
                    case 1:
                        p2Current = scratchPool[pp0];

                        p2Current.set(shortVertices[i2], shortVertices[i2 + 1], set3D ? shortVertices[i2 + 2] : 0.0f);
                        break;
                    case 4:
                        p2Current = scratchPool[pp0];

                        p2Current.set(floatVertices[i2], floatVertices[i2 + 1], set3D ? floatVertices[i2 + 2] : 0.0f);
                        break;
                    case 66:
                        p2Current = scratchPool[pp0];
                        p2Current.set(fixedVertices[i2] * 1.5258789e-05f, fixedVertices[i2 + 1] * 1.5258789e-05f,
                                set3D ? fixedVertices[i2 + 2] * 1.5258789e-05f : 0.0f);
                        break;
                }

                // alternate winding for every other triangle of a strip
                Vector3 p;
                Vector3 q;
                // For a strip v0..v3, j=0 tests (v0, v1, v2); after the rotation v3 lands in slot
                // 1 and j=1 tests (v1, v3, v2). The swap of the last two corners lets both
                // triangles face the same way for the one-sided determinant test.
                if ((j & 1) == 0) {
                    p = scratchPool[pp1];
                    q = scratchPool[pp0];
                } else {
                    p = scratchPool[pp0];
                    q = scratchPool[pp1];
                }

                float t = rayTriangleDistance(scratchPool[cur], p, q, scratchOrigin, scratchDirection, scratchHit);
                // Strict less-than keeps the first of equally near hits, and misses never win
                // because they return the starting value.
                if (t < minResult) {
                    if (result != null) {
                        result.copyFrom(scratchHit);
                    }
                    if (resultVertex != null && vertexBuffer != null) {
                        // vertexBuffer is read as bytes when it is a byte[] and is otherwise cast
                        // to short[].
                        if (vertexBuffer instanceof byte[]) {
                            resultVertex.readFromBytes((byte[]) vertexBuffer, i2);
                        } else {
                            resultVertex.readFromShorts((short[]) vertexBuffer, i2);
                        }
                    }
                    minResult = t;
                }

                // For example, slots (cur, pp1, pp0) = (1, 2, 0) become (2, 0, 1), so slot 1,
                // holding the oldest corner, is overwritten next.
                int tmp = cur;
                cur = pp1;
                pp1 = pp0;
                pp0 = tmp;
            }
        }

        return minResult;
    }

    /**
     * Swaps the first two indices of each triple, reversing every triangle's winding in place; the
     * length must be a multiple of 3, since a trailing lone index would make the swap read past
     * the end.
     */
    public static void swapWindingOrder(short[] indices) {
        int length = indices.length;
        for (int i = 0; i < length; i += 3) {
            short tmp = indices[i];
            indices[i] = indices[i + 1];
            indices[i + 1] = tmp;
        }
    }

    /**
     * Reverses winding through swapWindingOrder and, when texcoords is given, passes its whole
     * range to ArrayUtil.negateRange.
     */
    public static void flipWindingOrder(short[] indices, float[] texcoords) {
        swapWindingOrder(indices);
        if (texcoords != null) {
            ArrayUtil.negateRange(texcoords, 0, texcoords.length);
        }
    }
}
