package app.ui.placeholder;

/**
 * The base of placeholders.
 */
public abstract class AbstractPlaceholder implements PlaceholderContext {
}
