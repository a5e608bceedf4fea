/*
 * Lets animations push property values to an object and attach the Effect that plays them.
 */
package app.core;

/**
 * What an animation drives: property values by id, and the effect that plays them.
 */
public interface Layoutable {

    /** Applies values to a property; false when the property is not this object's. */
    boolean applyValue(int property, float[] values);

    void setEffect(Effect effect);
}
