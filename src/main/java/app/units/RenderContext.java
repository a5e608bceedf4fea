/*
 * Has one method, tick, which receives each frame's time step.
 */
package app.units;

/**
 * Something the sound channel advances once per frame.
 */
public interface RenderContext {
  void tick(float deltaTime);
}
