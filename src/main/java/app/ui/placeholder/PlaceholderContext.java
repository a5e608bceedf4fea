package app.ui.placeholder;

/**
 * What a placeholder stands in for where no real context is given.
 */
public interface PlaceholderContext {
}
