/*
 * A Connectable that takes keyed data with a resource reference, accepts a listener, answers key
 * lookups and can be synced.
 */
package app.scene5;

import app.resource.ResourceRef;

public abstract interface CloudEventHandler extends Connectable
{
	public abstract boolean onData(String param1, byte[] param2, ResourceRef param3);
	public abstract void setListener(CloudListener param1);
	public abstract boolean hasKey(String param);
	public abstract void sync();
}
