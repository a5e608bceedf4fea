/*
 * Gathers, in pre-order, the nodes of a controller subtree that one of two fixed filter instances
 * accepts: each node is tested before its children, children go in index order, and null child
 * slots are passed over. fillChildren appends to a list the caller owns, while childrenOf builds
 * and returns a fresh one.
 */
package ui.scene2;

import app.collection.EntityList;
import app.util.Filter;

/**
 * Collects the controller nodes of a controller's subtree (the node itself included) that a
 * filter accepts, in depth-first child order.
 */
final class Capabilities
{
	private static final Filter INTERACTIVE = new InteractiveMatcher();
	private static final Filter ATTACHED = new AttachedFilter();

	private Capabilities()
	{
	}

	/**
	 * Appends the InteractiveHost nodes to out.
	 */
	static void fillChildren(SceneNode node, EntityList out)
	{
		collect(node, INTERACTIVE, out);
	}

	/**
	 * Returns a new list of the managed nodes, the ones that keep attached children.
	 */
	static EntityList childrenOf(SceneNode node)
	{
		EntityList out = new EntityList();
		collect(node, ATTACHED, out);
		return out;
	}

	private static void collect(app.scene3.SceneNode node, Filter filter, EntityList out)
	{
		if (filter.accept(node))
		{
			out.add(node);
		}

		int count = node.getChildCount();
		for (int i = 0; i < count; i++)
		{
			app.scene3.SceneNode child = node.getChildAt(i);
			// Emptied slots stay in the child list as null.
			if (child != null)
			{
				// Recursion depth equals the subtree's depth.
				collect(child, filter, out);
			}
		}
	}
}
