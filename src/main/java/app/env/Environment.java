package app.env;

import app.graphics.Entity;

/**
 * The view a loader's stage is built on.
 */
public interface Environment extends Entity {
}
