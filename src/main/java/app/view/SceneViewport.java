/*
 * Exposes getAverageScale, the one scale value a viewport reports.
 */
package app.view;

/**
 * A scene controller as a viewport: the scale of its content against the reference screen.
 */
public interface SceneViewport {
    float getAverageScale();
}
