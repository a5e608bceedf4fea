/*
 * Lets areCompatible compare the elements held by two objects.
 */
package app.render;

public interface ElementHolder {
    ElementBase getElement();
}
