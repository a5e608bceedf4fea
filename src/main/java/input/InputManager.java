/*
 * Turns raw platform calls into a first-in, first-out queue of game events while tracking input
 * state. A subclass calls the submit methods with event times; each one records the time as
 * lastInputTime, adjusts the key set, modifier bits or pointer table, and posts one or more
 * events, which the frame loop drains with pollEvent. update starts a new frame time that
 * isRecentlyActive compares against. Pressed keys, pointers and the queue are growable arrays kept
 * dense by their count fields.
 */
package input;

import java.util.Enumeration;

import adapter.InputAdapter;
import app.config.AppConfig;
import app.geom.Matrix4;
import app.event.GameEvent;
import app.game.GameContext;
import app.input.GameEventData;
import app.sensor.Accelerometer;
import time.ClockProvider;

/**
 * Collects the input a platform handler submits: it keeps the pressed keys, the modifier keys,
 * the pointers by id and the time of the last input, and queues each submitted event for the
 * game. Event types: 1 key down, 2 key up, 4 typed character, 16 pointer down, 32 pointer up,
 * 128 pointer move, 256 tap (a pointer lifted near where it went down, sent before its up),
 * 1024 pointer cancel, 8192 motion. Key codes 65536 to 65539 are the four hat
 * (D-pad) directions; Integer.MIN_VALUE + 1 to + 4 are modifier keys.
 */
public abstract class InputManager {
	private static final int HAT_FIRST = 65536;
	private static final int HAT_COUNT = 4;
	/** How far, in pixels on each axis, a pointer may move between down and up for a tap. */
	private static final float TAP_SLOP = 16.0F;

	/**
	 * Created with capacity 16 and filled by initConfig before the backend exists.
	 */
	protected final AppConfig config;
	/** The time the current update started; every event of one update is stamped with it. */
	protected long lastUpdateTime;

	/**
	 * An opaque value from the platform, handed back only through getHostData.
	 */
	private final Object hostData;
	/** Feeds sensor input in; kept for the lifetime of the manager. */
	private final InputAdapter backend;
	private int nextId;
	/**
	 * Bit set kept by pressKey and releaseKey through modifierBit; keys that are not modifiers add
	 * no bits.
	 */
	private int modifiers;
	/**
	 * Starts at the smallest long, so isRecentlyActive is false until the first input arrives.
	 */
	private long lastInputTime = Long.MIN_VALUE;
	/**
	 * The first pressedCount slots hold the distinct held key codes, in no fixed order once a
	 * release has moved entries.
	 */
	private int[] pressedKeys = new int[8];
	private int pressedCount;
	/**
	 * The first pointerCount slots hold the pointers that are down; a pointer leaves on up or
	 * cancel.
	 */
	private Pointer[] pointers = new Pointer[4];
	private int pointerCount;
	/**
	 * The oldest event sits at index 0, and queued counts the occupied slots.
	 */
	private GameEvent[] queue = new GameEvent[16];
	private int queued;
	/**
	 * Reused buffer for the sensor rotation; it stays all zero until a reading arrives, which
	 * syncState treats as no reading.
	 */
	private final float[] pose = new float[4];

	protected InputManager(GameContext context, Object hostData) {
		this.hostData = hostData;
		this.config = new AppConfig(16);
		// initConfig runs inside this constructor, so a subclass override runs before that
		// subclass's own fields are initialized.
		initConfig(config);
		this.lastUpdateTime = ClockProvider.getInstance().currentTime();
		// createBackend is called last, after the config is filled; an override likewise runs
		// before the subclass's own fields are initialized.
		this.backend = createBackend();
	}

	/**
	 * True for the four hat directions.
	 */
	public static boolean isHatValue(int code) {
		return hatToIndex(code) != -1;
	}

	/**
	 * 0 up, 1 down, 2 left, 3 right; -1 for any other code.
	 */
	public static int hatToIndex(int code) {
		// Subtracting the base maps the hat range to 0..3: for example 65538 gives 2 (left), while
		// 65540 gives 4, fails the bound and yields -1.
		int index = code - HAT_FIRST;
		return index >= 0 && index < HAT_COUNT ? index : -1;
	}

	/**
	 * Writes the defaults; subclasses add their devices.
	 */
	protected void initConfig(AppConfig cfg) {
		cfg.setBoolean("POINTER_DEVICE_ENABLED", false);
		cfg.setBoolean("KEYBOARD_DEVICE_ENABLED", false);
		cfg.setInt("NUM_POINTERS_MAX", 1);
		cfg.setInt("INPUT_OPTIONS", 0);
	}

	/**
	 * The source of sensor input, or null.
	 */
	protected abstract InputAdapter createBackend();

	/**
	 * The input settings: the enabled devices and NUM_POINTERS_MAX.
	 */
	public final AppConfig getConfig() {
		return config;
	}

	/**
	 * The pointers currently down, in the order they went down.
	 */
	public final Enumeration getPointers() {
		// The enumeration reads the live arrays rather than a copy, so pointers added or removed
		// while iterating change what it returns.
		return new Enumeration() {
			private int next;

			public boolean hasMoreElements() {
				return next < pointerCount;
			}

			public Object nextElement() {
				return pointers[next++];
			}
		};
	}

	protected final Object getHostData() {
		return hostData;
	}

	/**
	 * Starts a new update: events submitted from now on carry the new time.
	 */
	public void update() {
		lastUpdateTime = ClockProvider.getInstance().currentTime();
	}

	public final long now() {
		return lastUpdateTime;
	}

	/**
	 * Writes the device's orientation, as its sensors last reported it, into the view matrix that
	 * the renderer applies to cameras asking for it (camera flags 64 and 128); the identity when
	 * there is no sensor or no reading yet.
	 */
	public void syncState(Matrix4 view) {
		if (backend != null) {
			new Accelerometer(backend).readRotation(pose);
		}
		// All three vector components being zero means nothing was read, since pose starts zeroed,
		// so the identity is used; the w component is not checked.
		if (backend == null || (pose[0] == 0.0f && pose[1] == 0.0f && pose[2] == 0.0f)) {
			view.reset();
		} else {
			view.setQuaternion(pose[0], pose[1], pose[2], pose[3]);
		}
	}

	/**
	 * A new number for each press, so all events of one press can be told apart from others.
	 */
	protected final int getNextID() {
		// Pre-increment, so the first id handed out is 1.
		return ++nextId;
	}

	/**
	 * Tests the INPUT_OPTIONS bits.
	 */
	public final boolean hasOption(int option) {
		// INPUT_OPTIONS defaults to 0, so every option tests false until a subclass sets bits in
		// initConfig.
		return (config.getInt("INPUT_OPTIONS") & option) != 0;
	}

	/**
	 * Modifier key Integer.MIN_VALUE + n holds bit 1 << (n + 1): shift (n = 3) is 16 and alt
	 * (n = 4) is 32.
	 */
	public final boolean hasModifier(int mask) {
		return (modifiers & mask) != 0;
	}

	/**
	 * True when input arrived during the current update.
	 */
	public final boolean isRecentlyActive() {
		// Example: an update at time 1000 and a key event stamped 1005 give true; after the next
		// update at 1020 it is false until newer input arrives.
		return lastInputTime >= lastUpdateTime;
	}

	public final boolean isPressed(int code) {
		return indexOfKey(code) != -1;
	}

	protected void submitKeyEvent(int type, long time, int phase, int controller, int code) {
		lastInputTime = time;
		// A typed character (type 4), like any other type, changes no key state but is still
		// queued.
		if (type == 1) {
			pressKey(code);
		} else if (type == 2) {
			releaseKey(code);
		}

		GameEventData event = new GameEventData();
		event.type = type;
		event.time = time;
		event.set(code);
		post(event);
	}

	/**
	 * Sends a pointer event. id is the press number from getNextID; x and y are screen pixels.
	 * The pointer is forgotten once it is lifted or cancelled.
	 */
	protected void submitPointerEvent(int type, long time, int phase, int controller, int id, float x, float y, int pressed) {
		lastInputTime = time;
		// A pointer with an unknown id is created on whatever event arrives first, not only on a
		// press.
		Pointer pointer = findPointer(id);
		if (pointer == null) {
			pointer = new Pointer(id);
			addPointer(pointer);
		}
		pointer.update(type, time, x, y);

		// Example: down at (100, 100) and up at (110, 95) stay within 16 pixels on each axis, so a
		// tap is posted; an up at (120, 100) is 20 away on x and posts none.
		if (type == 32 && pointer.isNearPress(TAP_SLOP)) {
			QueuedEvent tap = new QueuedEvent();
			tap.type = 256;
			tap.time = time;
			tap.setPointer(pointer);
			// The tap goes into the queue ahead of the up event, and both carry the same Pointer
			// object.
			post(tap);
		}

		QueuedEvent event = new QueuedEvent();
		event.type = type;
		event.time = time;
		event.setPointer(pointer);
		post(event);

		// Removal comes after posting, so queued events still reference the pointer after
		// getPointers stops listing it; its state stays at the final type.
		if (type == 32 || type == 1024) {
			removePointer(pointer);
		}
	}

	/**
	 * Sends the four axes of a motion device.
	 */
	protected void submitMotionEvent(int type, long time, int phase, int controller, float x, float y, float z, float rz, Object source) {
		lastInputTime = time;
		TiltEvent event = new TiltEvent();
		// The passed type replaces the 8192 that the TiltEvent constructor set.
		event.type = type;
		event.time = time;
		event.set(x, y, z, rz);
		post(event);
	}

	/**
	 * Sends a reading of sensor slot index taken at time: the accelerometer's (slot 0) goes out as
	 * a SensorEvent (type 16384) of its three axes; the other slots are only polled.
	 */
	public void submitSensorEvent(int index, long time, float[] values) {
		if (index == 0) {
			lastInputTime = time;
			app.motion.SensorEvent event = new app.motion.SensorEvent();
			event.time = time;
			// Copies only as many values as both arrays hold; extra readings are dropped and
			// unfilled slots keep what the new event started with.
			System.arraycopy(values, 0, event.values, 0, Math.min(values.length, event.values.length));
			post(event);
		}
	}

	/**
	 * Takes the oldest queued event off the queue, or null when none is queued. The frame loop
	 * hands each one to the scenes.
	 */
	public final GameEvent pollEvent() {
		if (queued == 0) {
			return null;
		}
		GameEvent event = queue[0];
		// Shifts the remaining events down one slot, so each poll costs time in proportion to the
		// queue length; the vacated last slot is cleared so it keeps no stale reference.
		System.arraycopy(queue, 1, queue, 0, --queued);
		queue[queued] = null;
		return event;
	}

	private void post(GameEvent event) {
		if (queued == queue.length) {
			// Doubles the capacity when full, for example from 16 to 32; the queue never shrinks.
			GameEvent[] grown = new GameEvent[queued * 2];
			System.arraycopy(queue, 0, grown, 0, queued);
			queue = grown;
		}
		queue[queued++] = event;
	}

	private int indexOfKey(int code) {
		for (int i = 0; i < pressedCount; i++) {
			if (pressedKeys[i] == code) {
				return i;
			}
		}
		return -1;
	}

	private void pressKey(int code) {
		// A key already held is not added again, so repeated key-down events leave a single entry.
		if (indexOfKey(code) == -1) {
			if (pressedCount == pressedKeys.length) {
				int[] grown = new int[pressedCount * 2];
				System.arraycopy(pressedKeys, 0, grown, 0, pressedCount);
				pressedKeys = grown;
			}
			pressedKeys[pressedCount++] = code;
		}
		// The modifier bit is set on every press, repeats included; other codes give 0 and change
		// nothing.
		modifiers |= modifierBit(code);
	}

	private void releaseKey(int code) {
		int index = indexOfKey(code);
		if (index != -1) {
			// Fills the gap with the last entry, which keeps the array dense but reorders it.
			pressedKeys[index] = pressedKeys[--pressedCount];
		}
		// The bit is cleared even when the key was not recorded as held.
		modifiers &= ~modifierBit(code);
	}

	private static int modifierBit(int code) {
		// The subtraction wraps around: Integer.MIN_VALUE + 2 gives n = 2 and bit 8, while any
		// non-negative code wraps to a negative n and gets 0.
		int n = code - Integer.MIN_VALUE;
		return n >= 1 && n <= 4 ? 1 << (n + 1) : 0;
	}

	private Pointer findPointer(int id) {
		for (int i = 0; i < pointerCount; i++) {
			if (pointers[i].getId() == id) {
				return pointers[i];
			}
		}
		return null;
	}

	private void addPointer(Pointer pointer) {
		if (pointerCount == pointers.length) {
			Pointer[] grown = new Pointer[pointerCount * 2];
			System.arraycopy(pointers, 0, grown, 0, pointerCount);
			pointers = grown;
		}
		pointers[pointerCount++] = pointer;
	}

	private void removePointer(Pointer pointer) {
		for (int i = 0; i < pointerCount; i++) {
			if (pointers[i] == pointer) {
				// Moves the last pointer into the freed slot and clears the old last slot.
				pointers[i] = pointers[--pointerCount];
				pointers[pointerCount] = null;
				return;
			}
		}
	}
}
