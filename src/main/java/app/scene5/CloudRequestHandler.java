package app.scene5;

/**
 * Receives the event carrying the service and item that a request concerns.
 */
public abstract interface CloudRequestHandler
{
	public abstract void handle(CloudSessionState state);

}
