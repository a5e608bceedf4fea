/*
 * Accepts what BaseFilter configured with addSubtree's collect arguments accepts. The exception is
 * when the inner node's last widget exists and lacks flag 1.
 */
package ui.scene2;

import widgets.BaseFilter;

import ui.scene.SceneBase;
import ui.scene.WidgetUtil;

public class VisibleNodeFilter
	extends BaseFilter
{
	public VisibleNodeFilter()
	{
		configure(0, 1049600, 0);
	}

	@Override
	public final boolean accept(Object obj)
	{
		boolean ret = super.accept(obj);

		if (ret)
		{
			SceneBase w = WidgetUtil.findLastWidget(((SceneNode) obj).getInner());
			if (w != null && !w.hasFlag(1))
			{
				ret = false;
			}
		}

		return ret;
	}
}
