package media;

/**
 * The image source kept by widget.Options.
 */
@Deprecated
public abstract class ImageSource {
}
