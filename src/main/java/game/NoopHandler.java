/*
 * Integer listener that discards every value it receives.
 */
package game;

import app.util.IntListener;

public class NoopHandler implements IntListener
{
	public NoopHandler()
	{
	}

	/**
	 * Ignores the value.
	 */
	@Override
	public void onValue(int value)
	{
	}
}
