/*
 * Gives any object a single int layer number that callers can read.
 */
package app.render;

/**
 * An object placed on a numbered layer.
 */
public interface Layered {

    int getLayer();
}
