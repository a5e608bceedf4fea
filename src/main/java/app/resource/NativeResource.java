package app.resource;

import app.util.Destroyable;

/**
 * A resource held by the platform (e.g. a texture), freed by destroy.
 */
public interface NativeResource extends Destroyable {
}
