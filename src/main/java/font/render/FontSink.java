/*
 * Font host that can be attached to a font and turned active or inactive.
 */
package font.render;

import app.font.FontHost;

public interface FontSink
extends FontHost
{
  void attachTo( Color font );

  void setActive( boolean active );
}
