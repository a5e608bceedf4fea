package app.graphics;

/**
 * A graphics view that stages, elements and layers are made on. It paints through a canvas host;
 * the image loaders (and so the render pipeline) are views.
 */
public interface Entity extends CanvasHost {
}
