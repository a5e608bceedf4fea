package app.graphics;

import app.resource.ResourceBank;

/**
 * The bank of the game's loaded assets: the resource bank under the name the game loop uses.
 */
public class AssetCache extends ResourceBank {
}
