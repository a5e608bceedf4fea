package app.graphics;

// Interface to an object which has a bounding rectangle.
public interface RectTarget {
   
   // Sets the bounding rect.
   void setBounds(int x0, int y0, int width0, int height0);

}
