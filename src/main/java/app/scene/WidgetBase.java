package app.scene;

import ui.scene.WidgetUtil;

/**
 A app defined widget.
 */
public abstract class WidgetBase extends WidgetUtil
{
  /**
   * Empty constructor. All behaviour comes from WidgetUtil or from subclasses.
   */
  public WidgetBase()
  {
  }
}
