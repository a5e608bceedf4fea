package app.scene5;

/**
 * CloudServiceBase implements poll as a no-op.
 */
public abstract interface CloudPollable extends Connectable
{
	public abstract void poll();
	
}
