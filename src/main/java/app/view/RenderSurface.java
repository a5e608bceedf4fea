/*
 * Contract for a drawable surface: a start, stop, pause and release lifecycle, plus access to its
 * frame listener and Android view.
 */
package app.view;

import app.graphics.Renderable;
import app.ui.DrawSurface;

import android.view.View;

public interface RenderSurface {
    boolean isActive();

    void start();

    void stop();

    boolean isPaused();

    void release();

    Renderable getListener();

    View getView();

    void setDrawSurface(DrawSurface surface);

    /**
     * Starts or stops drawing frames.
     */
    default void setRenderEnabled(boolean enabled) {
        if (enabled) {
            start();
        } else {
            stop();
        }
    }
}
