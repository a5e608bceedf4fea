/*
 * Access to a wrapped target font, for reading and replacing it.
 */
package font.render;

public interface Wrappable
{
  Color getTarget();

  void setTarget( Color font );
}
