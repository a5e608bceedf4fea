package gui.element;

import app.geometry.ShapeAspect;

/**
 * The width-to-height ratios of a shaped element.
 */
public interface AspectInfo extends ShapeAspect {
}
