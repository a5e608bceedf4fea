package images;

import shapes.ShapeStore;

/**
 * The store of 2D image shapes of a level.
 */
public interface ImageStore extends ShapeStore {
}
