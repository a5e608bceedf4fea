/*
 * Declares one test, by string key, of whether an action covers an entry.
 */
package app.action;

/**
 * Decides which entries, by key, an action applies to.
 */
public interface ActionFilter {

	boolean accepts(String key);
}
