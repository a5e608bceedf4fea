/*
 * Colors stored and read by slot number, one int color per slot.
 */
package app.graphics;

public interface ColorSlots {

   int getColor(int which);

   void setColor(int which, int color);
   
}
