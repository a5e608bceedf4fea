package app.scene;
import app.game.GameContext;

import ui.scene.ViewParams;

/**
 * Navigable scene used as a plain button. It adds nothing to NavigableScene.
 */
public class ButtonItem extends NavigableScene
{
  public ButtonItem( GameContext context, int cx, int cy, ViewParams initBundle )
  {
    super(context,cx,cy,initBundle );
  }
}
