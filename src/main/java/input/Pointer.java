/*
 * Tracks one pointer's latest event and press position for the input manager and, during dispatch,
 * maps it through per-level pick rays. update records every event and remembers where the last
 * press happened, for tap detection. The dispatcher installs the shared ray arrays with
 * setOutputs, then picks a level with setControllerIndex and a hit distance with setPressure
 * before nodes call applyTo or transformPoints.
 */
package input;

import app.geometry.Ray3D;
import app.graphics.GraphicState;
import app.vecmath.Vector3;

/**
 * One touch or mouse pointer: its id (the press number), screen position, last event type and
 * time, and whether a node has handled its current event. While an input root dispatches a
 * pointer event, the pointer also holds the pick ray of each nesting level, the level in use and
 * the hit distance of the node being dispatched to.
 */
public class Pointer {
	private final int id;
	private float x;
	private float y;
	private float pressX;
	private float pressY;
	private int state;
	private long lastTime;
	private boolean handled;
	private Ray3D[] rays;
	private GraphicState[] states;
	private int controllerIndex;
	private float pressure;

	public Pointer(int id) {
		this.id = id;
	}

	/**
	 * Records a new event; the handled mark is cleared for it.
	 */
	void update(int type, long time, float x, float y) {
		this.state = type;
		this.lastTime = time;
		this.x = x;
		this.y = y;
		this.handled = false;
		// Only a press (type 16) moves the press point, so later moves and the final up are
		// measured against it.
		if (type == 16) {
			pressX = x;
			pressY = y;
		}
	}

	/**
	 * Whether the pointer is no farther than slop pixels (on each axis) from where it was pressed.
	 */
	final boolean isNearPress(float slop) {
		// Example with slop 16: pressed at (50, 50) and now at (60, 66), the distances 10 and 16
		// are both within it, so the result is true.
		return Math.abs(x - pressX) <= slop && Math.abs(y - pressY) <= slop;
	}

	public final int getId() {
		return id;
	}

	public final float getX() {
		return x;
	}

	public final float getY() {
		return y;
	}

	/**
	 * The type of the last event: 16 down, 32 up, 128 move, 1024 cancel.
	 */
	public final int getState() {
		return state;
	}

	public final long getLastTime() {
		return lastTime;
	}

	/**
	 * Marks the current event as handled by a node.
	 */
	public final void handle() {
		handled = true;
	}

	public final boolean isHandled() {
		return handled;
	}

	/**
	 * Clears the handled mark, so the nodes that follow may take the pointer.
	 */
	public final void release() {
		handled = false;
	}

	/**
	 * The pick ray and graphics state of each nesting level, shared by all pointers.
	 */
	public final void setOutputs(Ray3D[] rays, GraphicState[] states) {
		this.rays = rays;
		this.states = states;
	}

	public final void setControllerIndex(int index) {
		this.controllerIndex = index;
	}

	/**
	 * The distance along the pick ray at which the node being dispatched to was hit.
	 */
	public final void setPressure(float distance) {
		this.pressure = distance;
	}

	/**
	 * Writes the hit point: the point on the current level's ray at the hit distance. Before any
	 * dispatch it is the screen position.
	 */
	public final void applyTo(Vector3 out) {
		// Until setOutputs installs rays, the hit point is the raw screen position at depth zero.
		if (rays == null) {
			out.set(x, y, 0.0F);
		} else {
			// controllerIndex must be a valid index into rays; pressure is whatever the dispatcher
			// last set.
			rays[controllerIndex].pointAt(out, pressure);
		}
	}

	/**
	 * Replaces the screen point (point[0], point[1]) by the point where the current level's ray
	 * crosses the plane z = 0.
	 */
	public final void toWorldSpace(float[] point) {
		transformPoints(point, 1, controllerIndex);
	}

	/**
	 * Moves count screen points (x, y pairs) into the space of nesting level: each point is
	 * shifted by the offset between this pointer's screen position and where the level's ray
	 * crosses the plane z = 0.
	 */
	public final void transformPoints(float[] points, int count, int level) {
		// Without rays the points are left unchanged.
		if (rays == null) {
			return;
		}
		Ray3D ray = rays[level];
		// Solves originZ + t * dirZ = 0; a ray parallel to the plane uses t = 0, which is its
		// origin.
		float t = ray.dirZ == 0.0F ? 0.0F : -ray.originZ / ray.dirZ;
		// Example: origin (10, 20, 5) and direction (0, 0, -1) give t = 5 and a crossing at (10,
		// 20); with the pointer at (4, 6), every point moves by (6, 14).
		float dx = ray.originX + t * ray.dirX - x;
		float dy = ray.originY + t * ray.dirY - y;
		for (int i = 0; i < count; i++) {
			points[2 * i] += dx;
			points[2 * i + 1] += dy;
		}
	}
}
