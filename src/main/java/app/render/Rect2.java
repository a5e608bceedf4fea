/*
 * Stores a rectangle as origin plus width and height, deriving its far edges: getRight is originX
 * + width, getBottom is originY + height.
 */
package app.render;

public class Rect2
{
  public float originX;
  public float width;
  public float originY;
  public float height;
  
  public Rect2() {}
  
  public Rect2(Rect2 other)
  {
    this.originX = other.originX;
    this.width = other.width;
    this.originY = other.originY;
    this.height = other.height;
  }
  
  public final float getRight()
  {
    return this.originX + this.width;
  }
  
  public final float getBottom()
  {
    return this.originY + this.height;
  }
  
  public void copyFrom(Rect2 source)
  {
    this.originX = source.originX;
    this.width = source.width;
    this.originY = source.originY;
    this.height = source.height;
  }
}
