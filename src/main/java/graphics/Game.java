package graphics;

import app.texture.Texture;

/**
 * The default math provider.
 */
public class Game implements Texture {
}
