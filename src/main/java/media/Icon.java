package media;

/**
 * The icon of a widget.Payload.
 */
@Deprecated
public abstract class Icon {
}
