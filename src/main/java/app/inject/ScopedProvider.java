package app.inject;

import z9.a_2;

/**
 * Adds no members beyond a_2.
 */
public interface ScopedProvider<T> extends a_2<T> {
}
