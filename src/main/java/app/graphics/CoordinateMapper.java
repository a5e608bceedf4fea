/*
 * Converts float coordinates on each axis, either by mapping them or by normalizing them.
 */
package app.graphics;

public interface CoordinateMapper {

   float transformX(float x);
   float transformY(float y);
   float normalizeX(float x);
   float normalizeY(float y);

}
