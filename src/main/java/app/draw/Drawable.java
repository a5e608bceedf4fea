/*
 * Marks drawn things with the int kind that getKind reports.
 */
package app.draw;

/**
 * Something drawn on screen under a kind id, such as a scene or a drawing surface.
 */
public interface Drawable {

	int getKind();
}
