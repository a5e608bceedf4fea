/*
 * Read by character index: getX and getY give one character's position, and getUvMode tells
 * callers how to scale it.
 */
package gui.element;

/**
 * Where the characters of a laid-out text sit: the position of the character at an index, and
 * whether positions count in pixels (UV mode 0) or are to be divided by the texture size (1).
 */
public interface TextWriter {

    float getX(int index);

    float getY(int index);

    int getUvMode();
}
