/*
 * An input event with a code mirrored into value, and an optional target node.
 */
package app.input;

import app.event.GameEvent;
import app.scene3.SceneNode;

/**
 * An input event that carries a key or action code. code and value hold the same code; set
 * keeps them equal.
 */
public class GameEventData extends GameEvent {
	public int code;
	public int value;
	/** The node that took the event, or null. */
	private SceneNode target;

	public void set(int code) {
		this.code = code;
		this.value = code;
		// Clearing the target lets a reused event start without a stale node, so setTarget must
		// come after set.
		this.target = null;
	}

	public void setTarget(SceneNode target) {
		this.target = target;
	}

	public final SceneNode getTarget() {
		return target;
	}
}
