/*
 * Takes the background color a view context paints with, as ARGB.
 */
package app.graphics;

/**
 * What a view context paints its background with.
 */
public interface Surface {

   void setBackgroundColor(int argb);
}
