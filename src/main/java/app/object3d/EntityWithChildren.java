/*
 * Declares one method that hands an object its list of animation tracks.
 */
package app.object3d;

/**
 * An object that can carry animation tracks.
 */
public interface EntityWithChildren {
    void setAnimationTracks(ObjectList tracks);
}
