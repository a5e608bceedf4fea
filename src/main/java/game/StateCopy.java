/*
 * Node spec whose copy is built from the original through the base copy constructor.
 */
package game;

import app.scene3.NodeSpec;

public class StateCopy extends NodeSpec
{
	public StateCopy(StateCopy obj)
	{
		super(obj) ;
	}

	@Override
	public Object copy()
	{
		return new StateCopy(this) ;
	}
}
