/*
 * Base action driven by ticks: onValue adds each delta to elapsed, runs a countdown in remaining,
 * and calls onTick only while enabled.
 */
package app.scene3;

import app.action.BaseAction;
import app.meta.Named;
import app.util.Copyable;
import app.util.IntListener;

public abstract class TimedBehavior extends BaseAction implements Copyable, IntListener, Named {

  private int elapsed;

  private int remaining;

  private boolean enabled = true;

  private boolean looping;

  private SceneNode target;

  private final String name;

  public TimedBehavior() {
    this(null);
  }

  public TimedBehavior(String name) {
    this.name = name;
  }

  protected void onTick(int delta) {}

  public void setEnabled(boolean enable) {
    // Only a real on/off change restarts elapsed; remaining is cleared either way, which ends any
    // countdown.
    if (this.enabled != enable) {
      elapsed = 0;
    }
    this.enabled = enable;
    remaining = 0;
  }

  public void setTarget(SceneNode target) {
    this.target = target;
  }

  public final String getName() {
    return name;
  }

  public void onValue(int delta) {
    elapsed += delta;
    if (remaining != 0) {
      remaining -= delta;
      // For example, remaining 5 and delta 8 leave -3; with looping false the behavior disables,
      // and the onTick for this tick is skipped.
      if (remaining <= 0) {
        setEnabled(looping);
      }
    }
    if (enabled) {
      onTick(delta);
    }
  }

}
