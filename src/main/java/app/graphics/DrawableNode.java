/*
 * A node reports the alpha it is drawn with; any value below 255 means blending.
 */
package app.graphics;

/**
 * A node drawn with an alpha; below 255 it is blended.
 */
public interface DrawableNode {

   int getAlpha();
}
