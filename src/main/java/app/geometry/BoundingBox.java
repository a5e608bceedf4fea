/*
 * Axis-aligned 3D box held in six public float bounds. It is built up point by point through
 * extendBy, either from direct calls or from packed byte, short or 16.16 fixed-point int
 * coordinate arrays. It can be queried for overlap, containment, ray hits and corner positions,
 * and scaled or translated in place. Most mutators only ever widen the bounds, so a box meant to
 * hold just the added data should start from setEmpty. Static scratch vectors, a shared index
 * array and a static object pool are shared by every instance, so calls that touch them overwrite
 * one another's scratch results.
 */
package app.geometry;

import app.geom.ScaleTransform;
import app.geom.Transform;
import app.vecmath.Vector3;

public class BoundingBox extends ArrayTransferShape {

    /**
     * Built by the default constructor, so all six bounds are zero: a point box at the origin, not
     * the setEmpty sentinel, and isValid returns true for it. Its fields are public and non-final,
     * so a write to this shared instance is seen by every user.
     */
    public static final BoundingBox EMPTY = new BoundingBox();
    /**
     * The box from 0 to 1 on each axis, produced by createUnit.
     */
    public final static BoundingBox UNIT = createUnit();
    /**
     * Six axis directions, three floats each, in the order -X, +X, -Y, +Y, -Z, +Z; putUnitVector
     * and getUnitVector index it with 0 to 5.
     */
    private final static float[] UNIT_VECTORS = {-1.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, -1.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F,
            0.0F, -1.0F, 0.0F, 0.0F, 1.0F};

    /**
     * Identity basis rows x, y, z; getAxisCount derives 3 from its nine entries and getAxes hands
     * out this same array.
     */
    private final static float[] AXES = new float[]{ 1.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 1.0F };

    // Corner indices of the six faces.
    private static final int[][] FACE_VERTICES = {{0, 4, 2, 6}, {5, 1, 7, 3}, {0, 1, 4, 5}, {6, 7, 2, 3}, {1, 0, 3, 2},
            {4, 5, 6, 7}};

    /**
     * Static scratch vectors shared by all instances; intersectRay overwrites tempVecA and
     * tempVecB on every call.
     */
    private static final Vector3 tempVecA = new Vector3();
    private static final Vector3 tempVecB = new Vector3();
    private static final Vector3 tempVecC = new Vector3();
    private static final Vector3 tempVecD = new Vector3();

    // Pool of reusable boxes.
    private static ObjectPool pool = new ObjectPool(16);

    /**
     * A proper box keeps min <= max on each axis; setEmpty deliberately inverts them as a sentinel
     * that the first extendBy repairs.
     */
    public float minX;
    public float minY;
    public float minZ;
    public float maxX;
    public float maxY;
    public float maxZ;

    /**
     * Leaves every bound at zero, so accumulating points into a fresh box keeps the origin inside
     * it unless setEmpty is called first.
     */
    public BoundingBox() {

    }

    public BoundingBox(BoundingBox copy) {
        this.minX = copy.minX;
        this.minY = copy.minY;
        this.minZ = copy.minZ;
        this.maxX = copy.maxX;
        this.maxY = copy.maxY;
        this.maxZ = copy.maxZ;
    }

    /**
     * A 2D rectangle lifted into 3D by setFlat, with Z spanning 0 to 0.1.
     */
    public BoundingBox(float minX, float minY, float maxX, float maxY) {
        this.setFlat(minX, minY, maxX, maxY);
    }

    public BoundingBox(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
        this.setBounds(minX, minY, minZ, maxX, maxY, maxZ);

    }

    /**
     * When acquire yields null, a new box is created and passed through pool.store, whose return
     * value is handed out. obtain itself does not reset the bounds, so callers that need known
     * values should set them, as obtainCopy does.
     */
    public static BoundingBox obtain() {
        Shape shape = pool.acquire();
        return (BoundingBox) (shape == null ? pool.store(new BoundingBox()) : shape);
    }

    public static BoundingBox obtainCopy(BoundingBox source) {
        if (source == null) {
            return null;
        }
        // The box comes from the pool, and copyFrom then overwrites all six bounds, so nothing
        // from a previous user of the box survives.
        BoundingBox box = obtain();
        box.copyFrom(source);
        return box;
    }

    /**
     * Static, so it acts on the whole pool; recycle on any instance calls it.
     */
    public static void clearPool() {
        pool.release();
    }

    public static void releasePooled(int count) {
        pool.releaseCount(count);
    }

    /**
     * Unlike obtainCopy, this allocates a fresh box that the pool never sees.
     */
    public static BoundingBox copyOf(BoundingBox source) {
        if (source == null) {
            return null;
        }
        return new BoundingBox(source);
    }

    /**
     * Widens this box to include source after trans; it never shrinks this box, so call setEmpty
     * first to get just the transformed box. Flags 0 includes source unchanged. Otherwise source
     * becomes center plus half-size. The center goes through getTranslation, and if flag bits 2 or
     * 4 are set the half-size goes through getRotation. The two opposite corners center minus half
     * and center plus half are then added. Example: source [0,2] on each axis gives center (1,1,1)
     * and half (1,1,1); if the center moves to (4,1,1), extendBy receives (3,0,0) and (5,2,2).
     */
    public final void transformInto(BoundingBox source, Transform trans) {
        int flags = trans.getFlags();
        if (flags == 0) {
            this.includeBox(source);
        } else {
            final Vector3 cen = tmpPointA;
            source.getCenter(cen);
            Vector3 mid = tmpPointB;
            source.getHalfSize(mid);

            trans.getTranslation(cen, 1);

            if ((flags & 6) != 0) {
                trans.getRotation(mid);
            }

            this.extendBy(cen.x - mid.x, cen.y - mid.y, cen.z - mid.z);
            this.extendBy(cen.x + mid.x, cen.y + mid.y, cen.z + mid.z);
        }
    }

    /**
     * Adds the four points p-m0-m1, p+m0-m1, p-m0+m1 and p+m0+m1. The single Vector3.obtain must
     * be balanced by the releaseOne at the end.
     */
    private final void evalBezierCurve(Vector3 p, Vector3 m0, Vector3 m1) {
        Vector3 temp = Vector3.obtain();
        temp.setDifference(p, m0);
        temp.setDifference(temp, m1);
        this.addPoint(temp);
        temp.setSum(p, m0);
        temp.setDifference(temp, m1);
        this.addPoint(temp);
        temp.setDifference(p, m0);
        temp.setSum(temp, m1);
        this.addPoint(temp);
        temp.setSum(p, m0);
        temp.setSum(temp, m1);
        this.addPoint(temp);
        Vector3.releaseOne();
    }

    /**
     * Axis 1 selects Y and 2 selects Z; any other value, including 0 or an out-of-range number,
     * falls through to X. getMin, getMax, getExtent, resizeAxis and setMax use the same mapping.
     */
    public final void setMin(int axis, float value) {
        switch (axis) {
            case 1:
                this.minY = value;
                break;
            case 2:
                this.minZ = value;
                break;
            default:
                this.minX = value;
        }
    }

    /**
     * Writes three floats from the table and returns offset + 3. Example: corner 3 reads entries 9
     * to 11, which are (0, 1, 0), the +Y direction. A corner outside 0 to 5 runs past the table
     * and throws ArrayIndexOutOfBoundsException.
     */
    public static int putUnitVector(int corner, float[] coord, int offset) {
        int p = corner * 3;
        coord[offset++] = UNIT_VECTORS[p++];
        coord[offset++] = UNIT_VECTORS[p++];
        coord[offset++] = UNIT_VECTORS[p];
        return offset;
    }

    public static void getUnitVector(int index, Vector3 out) {
        int p = index * 3;
        out.x = UNIT_VECTORS[p];
        out.y = UNIT_VECTORS[p + 1];
        out.z = UNIT_VECTORS[p + 2];
    }

    /**
     * Widens the box by eight points, four around a and four around b. m1 is the control direction
     * and m0 is the cross product of the a-to-b unit vector with control, both scaled to radius.
     * Three vectors are obtained, so release(3) must stay paired with them.
     */
    public final void bezierPatch(Vector3 a, Vector3 b, Vector3 control, float radius) {
        Vector3 ab = Vector3.obtain();
        Vector3 m0 = Vector3.obtain();
        Vector3 m1 = Vector3.obtain();

        ab.setDifference(b, a);
        ab.normalize();

        m1.copyFrom(control);
        m1.normalize();

        m0.setCross(ab, control);
        m0.setLength(radius);
        m1.setLength(radius);
        this.evalBezierCurve(a, m0, m1);
        this.evalBezierCurve(b, m0, m1);
        Vector3.release(3);
    }

    /**
     * Collapses the box to a point at the origin, which still counts as valid; to restart
     * accumulation, use setEmpty instead.
     */
    public final void clear() {
        this.minX = this.minY = this.minZ = 0.0F;
        this.maxX = this.maxY = this.maxZ = 0.0F;
    }


    /**
     * Negates the X and Y ranges and swaps their ends so min stays below max; Z is untouched. The
     * locals hold the old minX and minY before they are overwritten. Example: X [1,3] becomes
     * [-3,-1].
     */
    public void mirror() {
        float y = this.minX;
        float sx = this.minY;
        this.minX = -this.maxX;
        this.maxX = -y;
        this.minY = -this.maxY;
        this.maxY = -sx;
    }

    public final void resizeAxis(int axis, float newSize) {
        // Keeps the center fixed and moves each side by half the size change. Example: X [0,4]
        // resized to 10 gives delta 3 and X [-3,7]. A smaller size shrinks the box, and a negative
        // one leaves it inverted.
        float delta = 0.5F * (newSize - this.getExtent(axis));
        switch (axis) {
            case 1:
                this.minY -= delta;
                this.maxY += delta;
                break;
            case 2:
                this.minZ -= delta;
                this.maxZ += delta;
                break;
            default:
                this.minX -= delta;
                this.maxX += delta;
        }

    }

    /**
     * Uses only the X and Y extents, so this is the footprint on the XY plane; a box 2 by 3 by 100
     * returns 6.
     */
    public final float area() {
        float sx = this.extentX();
        float sy = this.extentY();
        return sx * sy;
    }

    /**
     * radius is half the edge length: center (0,0,0) with radius 2 gives [-2,2] on each axis.
     */
    public final void setCube(float x, float y, float z, float radius) {
        this.minX = x - radius;
        this.minY = y - radius;
        this.minZ = z - radius;
        this.maxX = x + radius;
        this.maxY = y + radius;
        this.maxZ = z + radius;
    }

    // 0: disjoint, 1: this box lies inside bbx, 2: overlapping.
    public int relation(BoundingBox bbx) {
        // Axes are tested in order X, Y, Z, and separation on any axis returns 0 at once. res
        // starts at 1 only if this box fits inside bbx on X, and any later axis that does not fit
        // forces 2. Faces that merely touch are not disjoint here. Example: this [1,2] and bbx
        // [0,3] on every axis gives 1; this [2,4] on X against [0,3] gives 2.
        if (this.maxX < bbx.minX || bbx.maxX < this.minX) {
            return 0;
        }

        int res = bbx.minX <= this.minX && bbx.maxX >= this.maxX ? 1 : 2;

        if (this.maxY < bbx.minY || bbx.maxY < this.minY) {
            return 0;
        }

        if (!(bbx.minY <= this.minY && bbx.maxY >= this.maxY)) {
            res = 2;
        }

        if (this.maxZ < bbx.minZ || bbx.maxZ < this.minZ) {
            return 0;
        }

        if (!(bbx.minZ <= this.minZ && bbx.maxZ >= this.maxZ)) {
            res = 2;
        }

        return res;
    }

    // Bits: 16 undefined minimum, 4 inverted bounds, 2 unbounded, 1 degenerate to a point.
    public static int outcode(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
        int out;
        // A NaN or negative-infinite minX sets bit 16 and skips the inversion test. Example: a
        // setEmpty box has minX = MAX_VALUE > maxX = -MAX_VALUE, giving bit 4, and minX equal to
        // MAX_VALUE adds bit 2, for an outcode of 6.
        if (!Float.isNaN(minX) && minX != Float.NEGATIVE_INFINITY) {
            out = minX > maxX || minY > maxY || minZ > maxZ ? 4 : 0;
        } else {
            out = 16;
        }

        // Only positive Float.MAX_VALUE sets bit 2; a bound of -Float.MAX_VALUE does not.
        if (minX == Float.MAX_VALUE || maxX == Float.MAX_VALUE || minY == Float.MAX_VALUE || maxY == Float.MAX_VALUE || minZ == Float.MAX_VALUE || maxZ == Float.MAX_VALUE) {
            out |= 2;
        }

        // A box from clear or the default constructor has every min equal to its max and no
        // inversion, so it scores exactly 1.
        if (minX == maxX && minY == maxY && minZ == maxZ) {
            out |= 1;
        }

        return out;
    }

    public final void setUnit() {
        this.setBounds(0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Example: X [2,6] gives v.x = 2.
     */
    public final void getHalfSize(Vector3 v) {
        v.x = (this.maxX - this.minX) / 2.0F;
        v.y = (this.maxY - this.minY) / 2.0F;
        v.z = (this.maxZ - this.minZ) / 2.0F;
    }

    /**
     * Applies one uniform scale to every axis, then the per-axis offset. A negative scale swaps
     * the ordering, so scale -1 turns X [1,3] into [-1,-3], with min above max.
     */
    public final void applyMatrix(ScaleTransform m) {
        float scale = m.scale;
        this.minX = scale * this.minX + m.tx;
        this.maxX = scale * this.maxX + m.tx;
        this.minY = scale * this.minY + m.ty;
        this.maxY = scale * this.maxY + m.ty;
        this.minZ = scale * this.minZ + m.tz;
        this.maxZ = scale * this.maxZ + m.tz;
    }

    public final void translate(float tx, float ty, float tz) {
        this.minX += tx;
        this.minY += ty;
        this.minZ += tz;
        this.maxX += tx;
        this.maxY += ty;
        this.maxZ += tz;
    }

    /**
     * Leaves this box untouched and returns false when overlaps fails; otherwise it shrinks to the
     * common region. Example: X [0,4] with [2,6] becomes [2,4].
     */
    public final boolean intersectWith(BoundingBox bbx) {
        if (!this.overlaps(bbx)) {
            return false;
        } else {
            this.minX = this.minX > bbx.minX ? this.minX : bbx.minX;
            this.minY = this.minY > bbx.minY ? this.minY : bbx.minY;
            this.minZ = this.minZ > bbx.minZ ? this.minZ : bbx.minZ;
            this.maxX = this.maxX < bbx.maxX ? this.maxX : bbx.maxX;
            this.maxY = this.maxY < bbx.maxY ? this.maxY : bbx.maxY;
            this.maxZ = this.maxZ < bbx.maxZ ? this.maxZ : bbx.maxZ;
            return true;
        }
    }

    public final boolean overlaps(BoundingBox bbx) {
        // The two ends are tested differently: this.minX equal to bbx.maxX counts as no overlap,
        // while this.maxX equal to bbx.minX still counts as overlap. The same holds on Y and Z.
        return !(this.minX >= bbx.maxX) && !(this.maxX < bbx.minX)
                && !(this.minY >= bbx.maxY) && !(this.maxY < bbx.minY)
                && !(this.minZ >= bbx.maxZ) && !(this.maxZ < bbx.minZ);
    }

    public final boolean sameBounds(BoundingBox bbx) {
        // Exact float comparison, so a NaN bound makes this false even against the same box.
        return this.minX == bbx.minX && this.minY == bbx.minY && this.minZ == bbx.minZ
                && this.maxX == bbx.maxX && this.maxY == bbx.maxY && this.maxZ == bbx.maxZ;
    }

    public final boolean isZero() {
        return this.minX == 0.0F && this.minY == 0.0F && this.minZ == 0.0F
                && this.maxX == 0.0F && this.maxY == 0.0F && this.maxZ == 0.0F;
    }

    /**
     * Union with the given bounds, each of the six compared on its own; the arguments are not
     * checked for min <= max.
     */
    public final void includeBounds(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
        if (minX < this.minX) {
            this.minX = minX;
        }

        if (minY < this.minY) {
            this.minY = minY;
        }

        if (minZ < this.minZ) {
            this.minZ = minZ;
        }

        if (maxX > this.maxX) {
            this.maxX = maxX;
        }

        if (maxY > this.maxY) {
            this.maxY = maxY;
        }

        if (maxZ > this.maxZ) {
            this.maxZ = maxZ;
        }

    }

    @Override
    public final void extendBy(float x, float y, float z) {
        // Each coordinate is checked against both min and max, not with else-if, so on a setEmpty
        // box the first point sets both. Example: setEmpty and then extendBy(2,3,4) gives min =
        // max = (2,3,4).
        if (x < this.minX) {
            this.minX = x;
        }

        if (y < this.minY) {
            this.minY = y;
        }

        if (z < this.minZ) {
            this.minZ = z;
        }

        if (x > this.maxX) {
            this.maxX = x;
        }

        if (y > this.maxY) {
            this.maxY = y;
        }

        if (z > this.maxZ) {
            this.maxZ = z;
        }
    }

    public final int getOutcode() {
        return outcode(this.minX, this.minY, this.minZ, this.maxX, this.maxY, this.maxZ);
    }

    /**
     * index picks one of six faces and writes its four corners, 12 floats, returning offset + 12.
     * Faces 0 to 5 are minX, maxX, minY, maxY, minZ and maxZ; for example face 0 uses corners 0,
     * 4, 2 and 6, all at minX.
     */
    public int putCorner(int index, float[] coord, int offset) {
        return this.putCorners(FACE_VERTICES[index], coord, offset);
    }

    public final float getMax(int axis) {
        switch (axis) {
            case 1:
                return this.maxY;
            case 2:
                return this.maxZ;
            default:
                return this.maxX;
        }
    }

    public final float getMaxX() {
        return this.maxX;
    }

    public final float getMaxY() {
        return this.maxY;
    }

    /**
     * Midpoint on each axis; for [0,4] on X, out.x is 2.
     */
    public final void getCenter(Vector3 out) {
        out.x = 0.5F * (this.minX + this.maxX);
        out.y = 0.5F * (this.minY + this.maxY);
        out.z = 0.5F * (this.minZ + this.maxZ);
    }

    public final float getCenterX() {
        return 0.5F * (this.minX + this.maxX);
    }

    /**
     * A new, non-pooled box with the same bounds.
     */
    @Override
    public final Object copy() {
        return new BoundingBox(this);
    }

    public final float getCenterY() {
        return 0.5F * (this.minY + this.maxY);
    }

    public final float getCenterZ() {
        return 0.5F * (this.minZ + this.maxZ);
    }

    public final float getMin(int axis) {
        switch (axis) {
            case 1:
                return this.minY;
            case 2:
                return this.minZ;
            default:
                return this.minX;
        }
    }

    public final float getMinX() {
        return this.minX;
    }

    public final float getMinZ() {
        return this.minZ;
    }

    /**
     * Returns the ray parameter of the entry point, measured in multiples of the direction vector,
     * which need not be normalized. Returns 0 if the origin is inside and Float.MAX_VALUE on a
     * miss. dst, if not null, receives the hit point. The result passes through the static
     * tmpIndices and tempVecA/tempVecB, so concurrent or nested calls overwrite each other.
     */
    public final float intersectRay(Ray3D ray, Vector3 dst) {
        Vector3 end = tempVecB;
        boolean inside = true;
        float t;
        // On each axis the origin is classified as below min (plane min, code 1), above max (plane
        // max, code 0) or within the slab (code 2, with no candidate plane on that axis).
        if (ray.originX < this.minX) {
            end.x = this.minX;
            ArrayTransferShape.tmpIndices[0] = 1;
            inside = false;
        } else if (ray.originX > this.maxX) {
            end.x = this.maxX;
            ArrayTransferShape.tmpIndices[0] = 0;
            inside = false;
        } else {
            ArrayTransferShape.tmpIndices[0] = 2;
        }

        int axis;
        float best;
        if (ray.originY < this.minY) {
            end.y = this.minY;
            ArrayTransferShape.tmpIndices[1] = 1;
            inside = false;
        } else if (ray.originY > this.maxY) {
            end.y = this.maxY;
            ArrayTransferShape.tmpIndices[1] = 0;
            inside = false;
        } else {
            ArrayTransferShape.tmpIndices[1] = 2;
        }

        if (ray.originZ < this.minZ) {
            end.z = this.minZ;
            ArrayTransferShape.tmpIndices[2] = 1;
            inside = false;
        } else if (ray.originZ > this.maxZ) {
            end.z = this.maxZ;
            ArrayTransferShape.tmpIndices[2] = 0;
            inside = false;
        } else {
            ArrayTransferShape.tmpIndices[2] = 2;
        }

        // Inside only when the origin lies within all three slabs; the box is then hit at distance
        // zero at the origin itself.
        if (inside) {
            if (dst != null) {
                dst.set(ray.originX, ray.originY, ray.originZ);
            }

            return 0.0F;
        } else {
            // The candidate t is the distance to each plane the origin lies outside of, skipping
            // zero direction components. The largest t wins, because the ray is only inside the
            // box after crossing every such plane. axis -1 means no candidate yet, and the
            // MAX_VALUE start is just a placeholder.
            axis = -1;
            if (ArrayTransferShape.tmpIndices[0] != 2) {
                if (ray.dirX != 0.0F) {
                    best = (end.x - ray.originX) / ray.dirX;
                    axis = 0;
                } else {
                    best = 3.4028235E38F;
                }
            } else {
                best = 3.4028235E38F;
            }

            if (ArrayTransferShape.tmpIndices[1] != 2 && ray.dirY != 0.0F) {
                t = (end.y - ray.originY) / ray.dirY;
                if (axis == -1 || t > best) {
                    best = t;
                    axis = 1;
                }
            }

            if (ArrayTransferShape.tmpIndices[2] != 2 && ray.dirZ != 0.0F) {
                t = (end.z - ray.originZ) / ray.dirZ;
                if (axis == -1 || t > best) {
                    axis = 2;
                    best = t;
                }
            }

            // No usable plane, or an entry behind the origin, counts as a miss.
            if (axis == -1 || best < 0.0F) {
                return Float.MAX_VALUE;
            } else {
                // The winning axis takes the exact plane coordinate, and the other two are
                // evaluated at best and must lie within the box. Example: box [0,1] on each axis,
                // origin (-1,0.5,0.5), direction (1,0,0): t = (0 - -1) / 1 = 1, and the point
                // (0,0.5,0.5) passes, so the result is 1.
                Vector3 point = tempVecA;
                if (axis != 0) {
                    point.x = ray.originX + best * ray.dirX;
                    if (point.x < this.minX || point.x > this.maxX) {
                        return Float.MAX_VALUE;
                    }
                } else {
                    point.x = end.x;
                }

                float coord;
                if (axis != 1) {
                    coord = ray.originY + ray.dirY * best;
                    point.y = coord;
                    if (coord < this.minY || point.y > this.maxY) {
                        return Float.MAX_VALUE;
                    }
                } else {
                    point.y = end.y;
                }

                if (axis != 2) {
                    coord = ray.originZ + ray.dirZ * best;
                    point.z = coord;
                    if (coord < this.minZ || point.z > this.maxZ) {
                        return Float.MAX_VALUE;
                    }
                } else {
                    point.z = end.z;
                }

                if (dst != null) {
                    dst.copyFrom(point);
                }

                return best;
            }
        }
    }

    // Indices 0-7 are the corners, 8-19 the edge midpoints.
    public void getCorner(int index, Vector3 point) {
        // For corners 0 to 7, bit 0 picks maxX, bit 1 maxY and bit 2 maxZ, so 5 is (maxX, minY,
        // maxZ). Midpoints 8 to 11 lie on the minZ face, 12 to 15 at the Z center and 16 to 19 on
        // the maxZ face. Any other index leaves point untouched.
        switch (index) {
            case 0:
                point.x = this.minX;
                point.y = this.minY;
                point.z = this.minZ;
                break;
            case 1:
                point.x = this.maxX;
                point.y = this.minY;
                point.z = this.minZ;
                break;
            case 2:
                point.x = this.minX;
                point.y = this.maxY;
                point.z = this.minZ;
                break;
            case 3:
                point.x = this.maxX;
                point.y = this.maxY;
                point.z = this.minZ;
                break;
            case 4:
                point.x = this.minX;
                point.y = this.minY;
                point.z = this.maxZ;
                break;
            case 5:
                point.x = this.maxX;
                point.y = this.minY;
                point.z = this.maxZ;
                break;
            case 6:
                point.x = this.minX;
                point.y = this.maxY;
                point.z = this.maxZ;
                break;
            case 7:
                point.x = this.maxX;
                point.y = this.maxY;
                point.z = this.maxZ;
                break;
            case 8:
                point.x = this.minX;
                point.y = this.getCenterY();
                point.z = this.minZ;
                break;
            case 9:
                point.x = this.maxX;
                point.y = this.getCenterY();
                point.z = this.minZ;
                break;
            case 10:
                point.x = this.getCenterX();
                point.y = this.minY;
                point.z = this.minZ;
                break;
            case 11:
                point.x = this.getCenterX();
                point.y = this.maxY;
                point.z = this.minZ;
                break;
            case 12:
                point.x = this.minX;
                point.y = this.minY;
                point.z = this.getCenterZ();
                break;
            case 13:
                point.x = this.maxX;
                point.y = this.minY;
                point.z = this.getCenterZ();
                break;
            case 14:
                point.x = this.minX;
                point.y = this.maxY;
                point.z = this.getCenterZ();
                break;
            case 15:
                point.x = this.maxX;
                point.y = this.maxY;
                point.z = this.getCenterZ();
                break;
            case 16:
                point.x = this.minX;
                point.y = this.getCenterY();
                point.z = this.maxZ;
                break;
            case 17:
                point.x = this.maxX;
                point.y = this.getCenterY();
                point.z = this.maxZ;
                break;
            case 18:
                point.x = this.getCenterX();
                point.y = this.minY;
                point.z = this.maxZ;
                break;
            case 19:
                point.x = this.getCenterX();
                point.y = this.maxY;
                point.z = this.maxZ;
        }

    }

    /**
     * Writes three floats per listed corner and returns the advanced offset, so coord needs room
     * for offset + 3 * corners.length. The one obtained vector is returned by releaseOne.
     */
    public int putCorners(int[] corners, float[] coord, int offset) {
        Vector3 elem = Vector3.obtain();
        for (int i = 0; i < corners.length; ++i) {
            this.getCorner(corners[i], elem);
            coord[offset++] = elem.x;
            coord[offset++] = elem.y;
            coord[offset++] = elem.z;
        }

        Vector3.releaseOne();
        return offset;
    }

    @Override
    public void project(float a, float b, float c, float[] f) {
        // Projects the eight corners onto (a,b,c) and leaves the smallest dot product in f[0] and
        // the largest in f[1]. The seeds MAX_VALUE and -MAX_VALUE let the first corner set both.
        f[0] = Float.MAX_VALUE;
        f[1] = -Float.MAX_VALUE;
        // Despite their names, the six locals each hold one bound times its axis component, and
        // the eight sums below pair them into every corner. Example: the unit box onto (1,1,1)
        // gives [0,3].
        float w = this.minX * a;
        float sx = this.minY * b;
        float sy = this.minZ * c;
        float sz = this.maxX * a;
        float x = this.maxY * b;
        float y = this.maxZ * c;
        BoundingUtils.expandRange(f, w + sx + sy);
        BoundingUtils.expandRange(f, sx + sz + sy);
        BoundingUtils.expandRange(f, sz + x + sy);
        BoundingUtils.expandRange(f, w + x + sy);
        BoundingUtils.expandRange(f, w + sx + y);
        BoundingUtils.expandRange(f, sx + sz + y);
        BoundingUtils.expandRange(f, sz + x + y);
        BoundingUtils.expandRange(f, w + x + y);
    }

    public final float getExtent(int axis) {
        switch (axis) {
            case 1:
                return this.maxY - this.minY;
            case 2:
                return this.maxZ - this.minZ;
            default:
                return this.maxX - this.minX;
        }
    }

    public final float extentX() {
        return this.maxX - this.minX;
    }

    public final float extentY() {
        return this.maxY - this.minY;
    }

    public final float extentZ() {
        return this.maxZ - this.minZ;
    }

    /**
     * Inverse of lerpX; a zero-width axis returns 0 instead of dividing by zero. Example: X [2,6]
     * maps x = 3 to 0.25, and lerpX(0.25) gives 3 again.
     */
    public final float fractionX(float x) {
        return this.minX != this.maxX ? (x - this.minX) / (this.maxX - this.minX) : 0.0F;
    }

    public final float fractionY(float y) {
        return this.minY != this.maxY ? (y - this.minY) / (this.maxY - this.minY) : 0.0F;
    }

    public final float lerpX(float f) {
        return this.minX + f * (this.maxX - this.minX);
    }

    @Override
    public int getAxisCount() {
        // Three axes, from the nine floats in AXES.
        return AXES.length / 3;
    }

    public final float lerpY(float f) {
        return this.minY + f * (this.maxY - this.minY);
    }

    @Override
    public float[] getAxes(Shape output) {
        return AXES;
    }

    public final float lerpZ(float f) {
        return this.minZ + f * (this.maxZ - this.minZ);
    }

    @Override
    public Shape transform(Transform trans) {
        int flags = trans.getFlags();
        Shape result;
        if ((flags & 4) != 0) {
            PooledCubeKDop kdop = PooledCubeKDop.obtain();
            result = kdop;
            kdop.setFromBox(this);
            kdop.applyTransform(trans);
        } else {
            BoundingBox box = BoundingBox.obtainCopy(this);
            result = box;
            box.applyTransform(trans);
        }

        return result;
    }


    /**
     * Inverted sentinel: with mins at +MAX_VALUE and maxes at -MAX_VALUE, the first extendBy or
     * includeBox replaces every bound, and isValid reports false until then.
     */
    public final void setEmpty() {
        this.minZ = this.minY = this.minX = Float.MAX_VALUE;
        this.maxZ = this.maxY = this.maxX = -Float.MAX_VALUE;
    }

    @Override
    public void accept(Sphere3D sphere) {
        sphere.setFromBox(this);
    }

    @Override
    public final boolean isValid() {
        return this.minX != Float.MAX_VALUE;
    }

    @Override
    public void recycle() {
        clearPool();
    }

    /**
     * Allocates outside the pool; the UNIT field is initialized through this.
     */
    public static BoundingBox createUnit() {
        BoundingBox bb = new BoundingBox();
        bb.setUnit();
        return bb;
    }

    public final boolean isUnit() {
        return this.minX == 0.0F && this.minY == 0.0F && this.minZ == 0.0F
                && this.maxX == 1.0F && this.maxY == 1.0F && this.maxZ == 1.0F;
    }

    @Override
    public final void set(Shape bound) {
        if (bound instanceof BoundingBox) {
            this.copyFrom((BoundingBox) bound);
        } else {
            super.set(bound);
        }
    }

    @Override
    public final boolean intersectShape(Shape s) {
        if (s instanceof BoundingBox) {
            BoundingBox box = (BoundingBox) s;
            return this.intersectWith(box);
        } else {
            return super.intersectShape(s);
        }
    }

    @Override
    public final void applyTransform(Transform trans) {
        if (trans instanceof ScaleTransform) {
            this.applyMatrix((ScaleTransform) trans);
        } else {
            float tx = trans.getTranslationAxis(0);
            float ty = trans.getTranslationAxis(1);
            float tz = trans.getTranslationAxis(2);
            float scaleX = trans.getScaleAxis(0);
            float scaleY = trans.getScaleAxis(1);
            float scaleZ = trans.getScaleAxis(2);
            this.minX = this.minX * scaleX + tx;
            this.maxX = this.maxX * scaleX + tx;
            this.minY = this.minY * scaleY + ty;
            this.maxY = this.maxY * scaleY + ty;
            this.minZ = this.minZ * scaleZ + tz;
            this.maxZ = this.maxZ * scaleZ + tz;
        }

    }

    /**
     * Scales about the origin, not the center: X [2,4] scaled by 2 becomes [4,8], moving its
     * center from 3 to 6.
     */
    public final void reserveScale(float sx, float sy, float sz) {
        this.minX *= sx;
        this.minY *= sy;
        this.minZ *= sz;
        this.maxX *= sx;
        this.maxY *= sy;
        this.maxZ *= sz;
    }

    /**
     * Stores the values as given with no ordering check, so min > max produces an inverted box.
     */
    public final void setBounds(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = maxZ;
    }

    @Override
    public final void transferBytes(short[] indices, byte[] coord, int start, int end, int elements, int stride) {
        float x = 0.0F;
        float y = 0.0F;
        float z = 0.0F;

        for (int k = start; k < end; ++k) {
            int j = indices == null ? k : indices[k];
            j *= stride;
            x = (float) coord[j];
            y = (float) coord[j + 1];
            if (elements >= 3) {
                z = (float) coord[j + 2];
            }

            this.extendBy(x, y, z);
        }

    }

    public final void copyFrom(BoundingBox source) {
        this.minX = source.minX;
        this.minY = source.minY;
        this.minZ = source.minZ;
        this.maxX = source.maxX;
        this.maxY = source.maxY;
        this.maxZ = source.maxZ;
    }

    @Override
    public final void transferInts(short[] indices, int[] coord, int start, int end, int elements, int stride) {
        float x = 0.0F;
        float y = 0.0F;
        float z = 0.0F;
        // Fixed-point 16.16 to float.
        float scale = 1.5258789e-05F;

        for (int k = start; k < end; ++k) {
            int j = indices == null ? k : indices[k];
            j *= stride;
            x = (float) coord[j] * scale;
            y = (float) coord[j + 1] * scale;
            if (elements >= 3) {
                z = (float) coord[j + 2] * scale;
            }

            this.extendBy(x, y, z);
        }

    }

    /**
     * The six values are fractions of a's ranges, not coordinates. Example: a with X [0,10], minX
     * 0.2 and maxX 0.5 gives X [2,5].
     */
    public final void setInterpolated(BoundingBox a, float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
        this.minX = a.lerpX(minX);
        this.minY = a.lerpY(minY);
        this.minZ = a.lerpZ(minZ);
        this.maxX = a.lerpX(maxX);
        this.maxY = a.lerpY(maxY);
        this.maxZ = a.lerpZ(maxZ);
    }

    @Override
    public final void transferShorts(short[] indices, short[] coord, int start, int end, int elements, int stride) {
        float x = 0.0F;
        float y = 0.0F;
        float z = 0.0F;

        for (int k = start; k < end; ++k) {
            int j = indices == null ? k : indices[k];
            j *= stride;
            x = (float) coord[j];
            y = (float) coord[j + 1];
            if (elements >= 3) {
                z = (float) coord[j + 2];
            }

            this.extendBy(x, y, z);
        }

    }

    /**
     * Reads b's bounds as fractions of a: a X [0,10] with b X [0.1,0.3] gives X [1,3].
     */
    public final void setLerpBetween(BoundingBox a, BoundingBox b) {
        this.minX = a.lerpX(b.minX);
        this.minY = a.lerpY(b.minY);
        this.minZ = a.lerpZ(b.minZ);
        this.maxX = a.lerpX(b.maxX);
        this.maxY = a.lerpY(b.maxY);
        this.maxZ = a.lerpZ(b.maxZ);
    }

    /**
     * Z spans a fixed 0 to 0.1 rather than zero thickness; setFromShape and setFromRect use the
     * same span.
     */
    public final void setFlat(float minX, float minY, float maxX, float maxY) {
        this.minX = minX;
        this.minY = minY;
        this.minZ = 0.0F;
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = 0.1F;
    }

    public final void setFromShape(Rectangle rect) {
        this.minX = rect.minX;
        this.minY = rect.minY;
        this.minZ = 0.0F;
        this.maxX = rect.maxX;
        this.maxY = rect.maxY;
        this.maxZ = 0.1F;
    }

    /**
     * Union with b. A setEmpty b changes nothing, since its MAX_VALUE mins and -MAX_VALUE maxes
     * never win a comparison.
     */
    public final void includeBox(BoundingBox b) {
        if (b.minX < this.minX) {
            this.minX = b.minX;
        }

        if (b.minY < this.minY) {
            this.minY = b.minY;
        }

        if (b.minZ < this.minZ) {
            this.minZ = b.minZ;
        }

        if (b.maxX > this.maxX) {
            this.maxX = b.maxX;
        }

        if (b.maxY > this.maxY) {
            this.maxY = b.maxY;
        }

        if (b.maxZ > this.maxZ) {
            this.maxZ = b.maxZ;
        }

    }

    public final void setMax(int axis, float value) {
        switch (axis) {
            case 1:
                this.maxY = value;
                break;
            case 2:
                this.maxZ = value;
                break;
            default:
                this.maxX = value;
        }
    }


    /**
     * The far edges are left plus width and top plus height: left 10 with width 5 gives X [10,15].
     */
    public final void setFromRect(Rect2D rect) {
        this.minX = (float) rect.left;
        this.minY = (float) rect.top;
        this.minZ = 0.0F;
        this.maxX = (float) (rect.left + rect.width);
        this.maxY = (float) (rect.top + rect.height);
        this.maxZ = 0.1F;
    }

}
