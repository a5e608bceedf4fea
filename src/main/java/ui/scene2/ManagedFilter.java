/*
 * Accepts SceneNodes with a child list that carry flag 2097152 or are Animators.
 */
package ui.scene2;

import app.util.Filter;

class ManagedFilter
	extends Filter
{
	@Override
	public boolean accept(Object o)
	{
		return o instanceof SceneNode && ((SceneNode) o).isManaged() && (((SceneNode) o).isDirty2() || o instanceof Animator);
	}
}
