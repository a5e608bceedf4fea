/*
 * A navigable scene that adds nothing beyond its parent's construction.
 */
package app.scene;

import ui.scene.ViewParams;

public class ButtonItem extends NavigableScene
{
  public ButtonItem( HomeScene context, int cx, int cy, ViewParams initBundle )
  {
    super(context,cx,cy,initBundle );
  }
}
