/*
 * Holds four short tables given at construction. The getters return the stored arrays without
 * copying, so a change made through one returned array is seen by every holder of this object.
 */
package app.sprite;

/**
 * The compiled tables of a sprite animation set: materials, image regions, frames and
 * animations, each a table of shorts.
 */
public class SpriteData {
    private final short[] materials;
    private final short[] regions;
    private final short[] frames;
    private final short[] animations;

    public SpriteData(short[] materials, short[] regions, short[] frames, short[] animations) {
        this.materials = materials;
        this.regions = regions;
        this.frames = frames;
        this.animations = animations;
    }

    public final short[] getMaterials() {
        return materials;
    }

    public final short[] getRegions() {
        return regions;
    }

    public final short[] getFrames() {
        return frames;
    }

    public final short[] getAnimations() {
        return animations;
    }
}
