package app.scene5;

/**
 * Marks the object a cloud service reports to; CloudEventHandler.setListener stores it.
 */
public interface CloudListener
{
}
