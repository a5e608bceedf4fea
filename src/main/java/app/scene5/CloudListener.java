package app.scene5;

/**
 * The object a cloud service reports to; CloudEventHandler.setListener stores it.
 */
public interface CloudListener
{
	/**
	 * The service delivers save slot id, which it reported it has (hasKey); null when it could not
	 * be read.
	 */
	void onCloudData(String id, byte[] data);
}
