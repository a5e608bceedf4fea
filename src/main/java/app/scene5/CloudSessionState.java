/*
 * Event that carries a cloud service and a profile item; reset clears both, so a reused event
 * holds neither.
 */
package app.scene5;

import app.event.GameEvent;

public class CloudSessionState extends GameEvent
{
	public CloudServiceBase service;
	public ProfileItem item;
	
	@Override
	public void reset()
	{
		super.reset();
		service = null;
		item = null;
	}
}
