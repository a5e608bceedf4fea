/*
 * Exposes an int stamp that identifies an object's state.
 */
package app.stamp;

/**
 * Carries an int stamp that identifies its state; 0x23232323 ("####") stands for unset.
 */
public interface Stamped {
    int getStamp();
}
