package app.inject;

import javax.inject.Provider;

/**
 * Adds no members beyond Provider.
 */
public interface ScopedProvider<T> extends Provider<T> {
}
