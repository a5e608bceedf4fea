package app.behavior;

/**
 * An image group that stands for a hit target of its stage.
 */
public interface HitNode {
}
