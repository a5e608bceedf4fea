/*
 * Accepts only SceneNode objects whose child list has been created.
 */
package ui.scene2;

import app.util.Filter;

class AttachedFilter
	extends Filter
{
	@Override
	public boolean accept(Object o)
	{
		return o instanceof SceneNode && ((SceneNode) o).isManaged();
	}
}
