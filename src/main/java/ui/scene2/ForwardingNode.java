package ui.scene2;

import app.scene3.Stage;
import app.event.GameEvent;

/**
 * Child node that forwards its events to its parent node, or handles them itself when it has none.
 */
public class ForwardingNode
	extends SceneNode
{
	public ForwardingNode(Stage s, int layer)
	{
		super(s, layer);
	}

	public ForwardingNode(ForwardingNode other)
	{
		super(other);
	}

	@Override
	public Object copy()
	{
		return new ForwardingNode(this);
	}

	@Override
	public void dispatchEvent(GameEvent evt)
	{
		// parent3 must be a SceneNode. When there is a parent, this node's listener and inner
		// never see the event.
		SceneNode node = (SceneNode) getParent3();
		if (node == null)
		{
			super.dispatchEvent(evt);
		}
		else
		{
			node.dispatchEvent(evt);
		}
	}
}
