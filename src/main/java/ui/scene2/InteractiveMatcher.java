/*
 * Accepts any object that implements InteractiveHost, whatever its class.
 */
package ui.scene2;

import app.util.Filter;

class InteractiveMatcher
	extends Filter
{
	@Override
	public boolean accept(Object o)
	{
		return o instanceof InteractiveHost;
	}
}
