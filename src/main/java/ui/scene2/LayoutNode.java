/*
 * Builds a controller whose child list exists from construction; copies go through the copy
 * constructor, which calls only super(other) and not ensureChildren.
 */
package ui.scene2;

import app.scene3.Stage;

/**
 * A controller that holds attached children from the start, so the controllers below it attach
 * to it rather than to a root further up.
 */
public class LayoutNode
	extends SceneNode
{
	public LayoutNode(Stage stage, int layer)
	{
		super(stage, layer);
		ensureChildren();
	}

	public LayoutNode(LayoutNode other)
	{
		super(other);
	}

	@Override
	public Object copy()
	{
		return new LayoutNode(this);
	}
}
