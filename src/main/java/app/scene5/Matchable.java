/*
 * A Connectable that can test itself against a Layer and bind an ItemHolder.
 */
package app.scene5;

public interface Matchable extends Connectable {
    boolean matches(final Layer p0);

    void bind(final ItemHolder p0);
}
