/*
 * Axis-aligned 2D rectangle with public min and max bounds. It serves as a bounds accumulator:
 * reset sets it to an inverted empty state, and extendBy, expandToInclude or unionWith then grow
 * it. It also serves as a collision shape, supplying four fixed separating axes, corner
 * projections and nearest-offset queries. obtain, copyOf and fromBox hand out temporaries from a
 * static ObjectPool, and clearPool, releasePooled or recycle return them in reverse order.
 */
package app.geometry;

import app.geom.Transform;
import app.vecmath.Vector3;

public class Rectangle extends Shape2D implements ShapeAspect {

    private static ObjectPool pool = new ObjectPool(8);

    private static final Vector3 tmpVecA = new Vector3();
    private static final Vector3 tmpVecB = new Vector3();
    private static final Vector3 tmpVecC = new Vector3();

    private static final float[] tmpCorners = new float[8];

    public float minX;
    public float minY;
    public float maxX;
    public float maxY;

    public static void clearPool() {
        pool.release();
    }

    public static void releasePooled(int count) {
        pool.releaseCount(count);
    }

    public final float getWidth() {
        return this.maxX - this.minX;
    }

    public final float getHeight() {
        return this.maxY - this.minY;
    }

    /**
     * Inverted bounds: the first extendBy sets min and max to that point, and isValid reports
     * false until then.
     */
    public final void reset() {
        this.minX = Float.MAX_VALUE;
        this.minY = Float.MAX_VALUE;
        this.maxX = -Float.MAX_VALUE;
        this.maxY = -Float.MAX_VALUE;
    }

    /**
     * Corners go counter-clockwise in a y-up frame, starting at (minX, minY); a null out gets a
     * new 8-float array.
     */
    public final float[] toCorners(float[] out) {
        if (out == null) {
            out = new float[8];
        }

        out[0] = this.minX;
        out[1] = this.minY;
        out[2] = this.maxX;
        out[3] = this.minY;
        out[4] = this.maxX;
        out[5] = this.maxY;
        out[6] = this.minX;
        out[7] = this.maxY;
        return out;
    }

    /**
     * The result is pooled, so release it through clearPool or recycle.
     */
    public static Rectangle copyOf(Rectangle other) {
        Rectangle result = Rectangle.obtain();
        result.copyFrom(other);
        return result;
    }

    public Rectangle() {

    }

    /**
     * Exact float comparison, with no tolerance.
     */
    public final boolean equalsBounds(float minX, float minY, float maxX, float maxY) {
        return (this.minX == minX) && (this.minY == minY) && (this.maxX == maxX) && (this.maxY == maxY);
    }

    public final boolean equalsRect(Rectangle r) {
        return (this.minX == r.minX) && (this.minY == r.minY) && (this.maxX == r.maxX) && (this.maxY == r.maxY);
    }

    /**
     * Zero height gives infinity, or NaN when the width is also zero.
     */
    public final float getWidthToHeight() {
        return this.getWidth() / this.getHeight();
    }

    public final float getHeightToWidth() {
        return this.getHeight() / this.getWidth();
    }

    /**
     * True only for all-zero bounds, which differs from the empty state that reset sets.
     */
    public final boolean isZero() {
        return (this.minX == 0.0f) && (this.minY == 0.0f) && (this.maxX == 0.0f) && (this.maxY == 0.0f);
    }

    public Rectangle(float minX, float minY, float maxX, float maxY) {
        this.setBounds(minX, minY, maxX, maxY);
    }

    public Rectangle(Rectangle other) {
        this.minX = other.minX;
        this.minY = other.minY;
        this.maxX = other.maxX;
        this.maxY = other.maxY;
    }

    /**
     * Scales about the origin; a negative factor flips the order, so 1..2 scaled by -1 becomes min
     * -1, max -2.
     */
    public final void scale(float scaleX, float scaleY) {
        this.minX *= scaleX;
        this.minY *= scaleY;
        this.maxX *= scaleX;
        this.maxY *= scaleY;
    }

    /**
     * Keeps the centre: 0..4 scaled by 0.5 becomes 1..3.
     */
    public final void scaleAboutCenter(float scaleX, float scaleY) {
        float centerX = this.getCenterX();
        float centerY = this.getCenterY();

        this.minX = centerX + (this.minX - centerX) * scaleX;
        this.minY = centerY + (this.minY - centerY) * scaleY;
        this.maxX = centerX + (this.maxX - centerX) * scaleX;
        this.maxY = centerY + (this.maxY - centerY) * scaleY;
    }

    public final void setBounds(float minX, float minY, float maxX, float maxY) {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
    }

    public Object copy() {
        return new Rectangle(this);
    }

    public void setZero() {
        this.minX = 0.0f;
        this.minY = 0.0f;
        this.maxX = 0.0f;
        this.maxY = 0.0f;
    }

    /**
     * Copies only the x and y bounds; the box's z range is dropped.
     */
    public final void setFromRect(BoundingBox box) {
        this.minX = box.minX;
        this.minY = box.minY;
        this.maxX = box.maxX;
        this.maxY = box.maxY;
    }

    public final void copyFrom(Rectangle other) {
        this.minX = other.minX;
        this.minY = other.minY;
        this.maxX = other.maxX;
        this.maxY = other.maxY;
    }

    /**
     * tz is not used.
     */
    public void translate(float tx, float ty, float tz) {
        this.minX += tx;
        this.minY += ty;
        this.maxX += tx;
        this.maxY += ty;
    }

    @Override
    public void project(float nx, float ny, float nz, float[] result) {
        // Starts from an empty range so that the four expandRange calls leave the extremes of the
        // corner dot products; nz is not used. For 0..2 by 0..1 on axis (1, 0) the range is [0,
        // 2].
        result[0] = Float.MAX_VALUE;
        result[1] = -Float.MAX_VALUE;

        float p00 = this.minX * nx + this.minY * ny;
        float p10 = this.maxX * nx + this.minY * ny;
        float p11 = this.maxX * nx + this.maxY * ny;
        float p01 = this.minX * nx + this.maxY * ny;

        BoundingUtils.expandRange(result, p00);
        BoundingUtils.expandRange(result, p10);
        BoundingUtils.expandRange(result, p11);
        BoundingUtils.expandRange(result, p01);
    }

    /**
     * z is not used, and each axis is checked on its own, so one point can move both min and max
     * from the reset state.
     */
    public final void extendBy(float x, float y, float z) {
        if (x < this.minX) this.minX = x;
        if (y < this.minY) this.minY = y;
        if (x > this.maxX) this.maxX = x;
        if (y > this.maxY) this.maxY = y;
    }

    public final void expandToInclude(float minX, float minY, float maxX, float maxY) {
        if (minX < this.minX) this.minX = minX;
        if (minY < this.minY) this.minY = minY;
        if (maxX > this.maxX) this.maxX = maxX;
        if (maxY > this.maxY) this.maxY = maxY;
    }

    /**
     * A reset other leaves this unchanged, since its min is MAX_VALUE and its max is -MAX_VALUE.
     */
    public final void unionWith(Rectangle other) {
        float v;
        if ((v = other.minX) < this.minX) this.minX = v;
        if ((v = other.minY) < this.minY) this.minY = v;
        if ((v = other.maxX) > this.maxX) this.maxX = v;
        if ((v = other.maxY) > this.maxY) this.maxY = v;
    }

    /**
     * Mirrors through the origin while keeping min <= max: 1..3 becomes -3..-1.
     */
    public void negate() {
        float oldMinX = this.minX;
        float oldMinY = this.minY;
        this.minX = -this.maxX;
        this.maxX = -oldMinX;
        this.minY = -this.maxY;
        this.maxY = -oldMinY;
    }

    /**
     * Outward edge normals in the order bottom, right, top, left (y-up); getAxes returns them
     * whatever the other shape is.
     */
    static final float[] AXES = {
            0.0f, -1.0f,
            1.0f,  0.0f,
            0.0f,  1.0f,
            -1.0f,  0.0f,
    };

    private static final float[] CORNER_OFFSETS = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            1.0f,  1.0f,
            -1.0f,  1.0f,
    };

    private static final Polygon2D UNIT_POLYGON = new Polygon2D(CORNER_OFFSETS);

    static {
        UNIT_POLYGON.getNormals();
    }

    public final float getCenterX() {
        return (this.minX + this.maxX) * 0.5f;
    }

    public final float getCenterY() {
        return (this.minY + this.maxY) * 0.5f;
    }

    @Override
    public int getAxisCount() {
        return 4;
    }

    @Override
    public float[] getAxes(Shape shape) {
        return AXES;
    }

    /**
     * When bit 0x4 of the flags is set, the result is a pooled Polygon2D loaded from this
     * rectangle; otherwise it is a pooled Rectangle copy. Only the copy is transformed, and the
     * caller releases it.
     */
    @Override
    public Shape transform(Transform tf) {
        Shape2D result;
        if ((tf.getFlags() & 0x4) != 0) {
            Polygon2D poly = Polygon2D.acquire();
            poly.loadFromPath(this);
            result = poly;
        } else {
            result = Rectangle.copyOf(this);
        }
        result.applyTransform(tf);
        return result;
    }

    /**
     * Circumscribed circle, so 0..6 by 0..8 gives centre (3, 4) and radius 5.
     */
    @Override
    public void accept(Sphere3D out) {
        float halfW = (this.maxX - this.minX) / 2.0f;
        float halfH = (this.maxY - this.minY) / 2.0f;
        out.centerX = this.minX + halfW;
        out.centerY = this.minY + halfH;
        out.centerZ = 0.0f;
        out.radius = (float) Math.sqrt((double)(halfW * halfW + halfH * halfH));
    }

    /**
     * Only minX is checked, because reset sets it to MAX_VALUE.
     */
    @Override
    public final boolean isValid() {
        return this.minX != Float.MAX_VALUE;
    }

    /**
     * Frees the pool's top slot, which is not necessarily this rectangle.
     */
    @Override
    public void recycle() {
        Rectangle.clearPool();
    }

    /**
     * Non-rectangles fall through to Shape.set, which is empty.
     */
    @Override
    public final void set(Shape shape) {
        if (shape instanceof Rectangle) {
            this.copyFrom((Rectangle) shape);
        } else {
            super.set(shape);
        }
    }

    /**
     * Bit 0x2 scales and bit 0x1 translates; scaling runs first, so the translation is not scaled.
     * The other bits are not examined.
     */
    @Override
    public void applyTransform(Transform tf) {
        if ((tf.getFlags() & 0x2) != 0) {
            this.scale(tf.getScaleAxis(0), tf.getScaleAxis(1));
        }

        if ((tf.getFlags() & 0x1) != 0) {
            this.translate(tf.getTranslationAxis(0),
                    tf.getTranslationAxis(1),
                    tf.getTranslationAxis(2));
        }
    }

    /**
     * Returns the vector from src to the nearest point of rect, or false when src lies inside or
     * on the border. For src (5, -1) and rect 0..3 by 0..2, posX and negY pick the (maxX, minY)
     * corner, so out is (-2, 1).
     */
    public static boolean nearestOffsetTo(Vector3 src, Rectangle rect, Vector3 out) {
        boolean posX = rect.maxX < src.x;
        boolean negX = src.x < rect.minX;
        boolean posY = rect.maxY < src.y;
        boolean negY = src.y < rect.minY;

        if (negY && posX) {
            out.x = rect.maxX - src.x;
            out.y = rect.minY - src.y;
        } else if (posX && posY) {
            out.x = rect.maxX - src.x;
            out.y = rect.maxY - src.y;
        } else if (posY && negX) {
            out.x = rect.minX - src.x;
            out.y = rect.maxY - src.y;
        } else if (negX && negY) {
            out.x = rect.minX - src.x;
            out.y = rect.minY - src.y;
        } else if (posX) {
            out.x = rect.maxX - src.x;
            out.y = 0.0f;
        } else if (negX) {
            out.x = rect.minX - src.x;
            out.y = 0.0f;
        } else if (posY) {
            out.x = 0.0f;
            out.y = rect.maxY - src.y;
        } else if (negY) {
            out.x = 0.0f;
            out.y = rect.minY - src.y;
        } else {
            return false;
        }
        out.z = 0.0f;
        return true;
    }

    /**
     * A plain heap copy, not a pooled one, unlike copyOf.
     */
    public static Rectangle copyOrNull(Rectangle src) {
        if (src == null) {
            return null;
        }
        return new Rectangle(src);
    }

    public static Rectangle obtain() {
        Rectangle r = (Rectangle) pool.acquire();
        if (r == null) {
            r = (Rectangle) pool.store(new Rectangle());
        }
        return r;
    }

    /**
     * Pooled, and z is dropped.
     */
    public static Rectangle fromBox(BoundingBox box) {
        Rectangle r = Rectangle.obtain();
        r.setFromRect(box);
        return r;
    }

    @Override
    public void unionInto(Rectangle out) {
        out.unionWith(this);
    }

    /**
     * Same case analysis between two rectangles: the gap from this rectangle's nearest edge or
     * corner to other's, or false when they overlap or touch. For this 5..6 by 0..1 and other 0..3
     * by 3..4, out is (3 - 5, 3 - 1) = (-2, 2).
     */
    public boolean nearestOffset(Rectangle other, Vector3 out) {
        boolean posX = other.maxX < this.minX;
        boolean negX = this.maxX < other.minX;
        boolean posY = other.maxY < this.minY;
        boolean negY = this.maxY < other.minY;

        if (negY && posX) {
            out.x = other.maxX - this.minX;
            out.y = other.minY - this.maxY;
        } else if (posX && posY) {
            out.x = other.maxX - this.minX;
            out.y = other.maxY - this.minY;
        } else if (posY && negX) {
            out.x = other.minX - this.maxX;
            out.y = other.maxY - this.minY;
        } else if (negX && negY) {
            out.x = other.minX - this.maxX;
            out.y = other.minY - this.maxY;
        } else if (posX) {
            out.x = other.maxX - this.minX;
            out.y = 0.0f;
        } else if (negX) {
            out.x = other.minX - this.maxX;
            out.y = 0.0f;
        } else if (posY) {
            out.x = 0.0f;
            out.y = other.maxY - this.minY;
        } else if (negY) {
            out.x = 0.0f;
            out.y = other.minY - this.maxY;
        } else {
            return false;
        }
        out.z = 0.0f;
        return true;
    }
}
