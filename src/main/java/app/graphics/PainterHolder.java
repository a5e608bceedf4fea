/*
 * Gives access to an owned painter; callers must allow for null.
 */
package app.graphics;

/**
 * Something that owns a painter, or null.
 */
public interface PainterHolder {

   Painter getPainter();
}
