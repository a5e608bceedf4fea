/*
 * A single accessor for the item's own drawing scale factor.
 */
package model;

/**
 * Something drawn at a scale of its own, which tools acting on it take into account.
 */
public interface ScaledItem {
    float getScale();
}
