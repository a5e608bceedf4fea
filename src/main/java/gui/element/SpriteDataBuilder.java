/*
 * Passes the four encoded tables straight to the SpriteData constructor; the builder keeps no
 * state.
 */
package gui.element;

import app.sprite.SpriteData;

/**
 * Builds sprite data from its encoded tables.
 */
public abstract class SpriteDataBuilder {

    public static SpriteData build(short[] materials, short[] regions, short[] frames, short[] animations) {
        return new SpriteData(materials, regions, frames, animations);
    }
}
