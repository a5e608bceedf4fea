/*
 * Aspect ratios of a shape's extent, which Rectangle returns as width/height and its reciprocal.
 */
package app.geometry;

public interface ShapeAspect {
    float getWidthToHeight();
    float getHeightToWidth();
}
