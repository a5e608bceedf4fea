/*
 * Single query for whether an object is currently connected.
 */
package app.scene5;

public abstract interface Connectable
{
	public abstract boolean isConnected();
}
