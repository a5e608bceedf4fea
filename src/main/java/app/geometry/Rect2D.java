/*
 * An integer rectangle whose right and bottom edges are inclusive, at left+width-1 and
 * top+height-1. A transform only shifts it by the translation truncated to int, and transform
 * draws its result from a static pool. It reports four axes, gives a bounding circle in the z=0
 * plane, and can grow to take in other bounds.
 */
package app.geometry;

import app.geom.Transform;
import app.log.Diagnostics;

public class Rect2D extends Shape2D implements ShapeAspect {

    public int left;
    public int top;
    public int width;
    public int height;

    private static ObjectPool rectPool = new ObjectPool(8);

    public Rect2D() {
        reset();
    }

    Rect2D(Rect2D src) {
        copyFrom(src);
    }

    public static void release() {
        rectPool.release();
    }

    public void setRect(int l, int t, int w, int h) {
        left = l;
        top = t;
        width = w;
        height = h;
    }

    public void copyFrom(Rect2D src) {
        left = src.left;
        top = src.top;
        width = src.width;
        height = src.height;
    }

    @Override
    public final float getWidthToHeight() {
        // A zero height gives infinity or NaN from the float division.
        return width / (float) height;
    }

    public void reset() {
        height = 0;
        width = 0;
        top = 0;
        left = 0;
    }

    @Override
    public final float getHeightToWidth() {
        return height / (float) width;
    }

    @Override
    public Object copy() {
        return new Rect2D(this);
    }

    @Override
    public void project(float x, float y, float z, float[] out) {
        Diagnostics.failUnimplemented("Rect2D", "project");
    }

    @Override
    public int getAxisCount() {
        return 4;
    }

    @Override
    public Shape transform(Transform transform) {
        Rect2D result = obtain();
        result.set(this);
        result.applyTransform(transform);
        return result;
    }

    @Override
    public void accept(Sphere3D sphere) {
        int w = width;
        // w / 2 is an integer division done before widening, so odd sizes lose half a unit: width
        // 5 gives halfX 2.
        float halfX = w / 2;
        float halfY = height / 2;
        sphere.centerX = left + halfX;
        sphere.centerY = top + halfY;
        sphere.centerZ = 0;
        // The radius reaches the corners: width 6, height 8 gives halves 3 and 4, so radius 5.
        sphere.radius = (float) Math.sqrt(halfX * halfX + halfY * halfY);
    }

    @Override
    public void recycle() {
        release();
    }

    @Override
    public final void set(Shape other) {
        if (other instanceof Rect2D) {
            copyFrom((Rect2D) other);
        } else {
            super.set(other);
        }
    }

    @Override
    public void applyTransform(Transform transform) {
        // Only the translation is applied, truncated toward zero; any other part of the transform
        // is not read.
        left += (int) transform.getTranslationAxis(0);
        top += (int) transform.getTranslationAxis(1);
    }

    @Override
    public void unionInto(Rectangle rect) {
        rect.expandToInclude(left, top, rightEdge(), bottom());
    }

    public static Rect2D obtain() {
        Shape shape = rectPool.acquire();
        if (shape == null) {
            shape = rectPool.store(new Rect2D());
        }
        return (Rect2D) shape;
    }

    public void includeBounds(int x0, int y0, int x1, int y1) {
        // Extending left or up moves that edge and widens by the same amount, so the far edge
        // stays put: left 10 with x0 4 adds 6 to width.
        if (x0 < left) {
            width += left - x0;
            left = x0;
        }
        if (y0 < top) {
            height += top - y0;
            top = y0;
        }
        // Read after the near edges move, these come out unchanged, because width and height grew
        // along with left and top.
        int right = right();
        int bottom = bottomEdge();
        if (x1 > right) {
            // x1 is an inclusive edge: right 19 with x1 24 adds 5, so the new right is 24.
            width += x1 - right;
        }
        if (y1 > bottom) {
            height += y1 - bottom;
        }
    }

    public void includeRect(int l, int t, int w, int h) {
        // Turns width and height into inclusive far edges: (2,3,4,5) becomes bounds (2,3) to
        // (5,7).
        includeBounds(l, t, w + l - 1, h + t - 1);
    }

    public int bottomEdge() {
        return top + height - 1;
    }

    public int rightEdge() {
        return left + width - 1;
    }

    public int bottom() {
        return top + height - 1;
    }

    public int right() {
        return left + width - 1;
    }

    public boolean equalsRect(int l, int t, int w, int h) {
        return left == l && top == t && width == w && height == h;
    }
}
