package models;

import shapes.ShapeStore;

/**
 * The store of 3D shapes of a level.
 */
public interface DataStore3D extends ShapeStore {
}
