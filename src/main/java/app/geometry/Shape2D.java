/*
 * Fixes the dimension at 2; each 2D shape must be able to grow a Rectangle to cover itself.
 */
package app.geometry;

public abstract class Shape2D extends Shape {

    @Override
    protected final int getDimension() {
        return 2;
    }

    public abstract void unionInto(Rectangle out);
}
