package input2;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.SensorEvent;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;

import app.config.AppConfig;
import app.game.GameContext;
import input.InputManager;
import adapter.InputAdapter;
import app.sensor.Accelerometer;
import app.sensor.SensorComponent;

/**
 * Turns Android key, touch and joystick events into InputManager submit calls. Every event is
 * stamped with lastUpdateTime, not with the event's own time.
 */
public class ArcInputHandler extends InputManager {
	private SensorComponent	sensors;
	private int				mode;
	private int				overlayId = -1;
	private int				lastMetaState;
	private KeyCharacterMap	keyCharMap;
	private int[]			pointerSlots;

	/**
	 * Reads one axis: the current value when historyIndex is below 0, otherwise that historical
	 * sample. Returns 0 when the device has no motion range for the axis on this source, or when
	 * the value is not beyond the flat zone. For example, flat 0.1 and value -0.08 gives 0.
	 */
	private static float getAxisValueFiltered(MotionEvent event, InputDevice device, int axis, int historyIndex) {
		InputDevice.MotionRange mr = device.getMotionRange(axis, event.getSource());
		if (mr != null) {
			float	 flat	= mr.getFlat();
			float	 value	= (historyIndex < 0 ? event.getAxisValue(axis) : event.getHistoricalAxisValue(axis, historyIndex));
			// Values inside the dead zone count as zero
			if (Math.abs(value) > flat) {
				return value;
			}
		}

		return 0;
	}

	/**
	 * An event with no InputDevice is reported as controller 0.
	 */
	protected static int getControllerNumber(InputEvent event) {
		InputDevice ev = event.getDevice();
		return ev == null ? 0 : ev.getControllerNumber();
	}

	/**
	 * Coordinates below 1 are raised to 1, so 0 or -3.5 is sent as 1.
	 */
	private float clampXToOne(float x) {

		return (x < 1) ? 1 : x;

	}

	private float clampYToOne(float y) {
		return (y < 1) ? 1 : y;

	}

	/**
	 * Sends four filtered axes as one sample. Every historical sample gets the same lastUpdateTime
	 * stamp.
	 */
	private void sendMotionSample(MotionEvent event, InputDevice device, int sample) {
		float	x		= getAxisValueFiltered(event, device, MotionEvent.AXIS_X, sample);
		float	y		= getAxisValueFiltered(event, device, MotionEvent.AXIS_Y, sample);
		float	z		= getAxisValueFiltered(event, device, MotionEvent.AXIS_Z, sample);
		float	rz		= getAxisValueFiltered(event, device, MotionEvent.AXIS_RZ, sample);

		long	stamp	= motionTimestamp(event);

		submitMotionEvent(8192, stamp, 0, getControllerNumber(event), x, y, z, rz, null);
	}

	public ArcInputHandler(GameContext app, Activity context) {
		super(app, context);
		keyCharMap	= KeyCharacterMap.load(KeyCharacterMap.BUILT_IN_KEYBOARD);
		// Pointer IDs at or above this length are ignored by onMotionEvent.
		pointerSlots	= new int[config.getInt("NUM_POINTERS_MAX")];
	}

	@Override
	protected InputAdapter createBackend() {

		sensors = new SensorComponent(this, this.getActivity());
		return sensors;

	}

	public final InputAdapter getInputAdapter() {
		return sensors;
	}

	/**
	 * The sensor source when the device has a motion sensor, otherwise null.
	 */
	public final InputAdapter getMotionSensor() {
		return sensors.hasSensor(0) || sensors.hasSensor(1) ? sensors : null;
	}

	/**
	 * The device orientation when the device has a motion sensor, otherwise null.
	 */
	public final Accelerometer getAccelerometer() {
		return getMotionSensor() == null ? null : new Accelerometer(sensors);
	}

	/**
	 * The control mode the game set.
	 */
	public final boolean hasMode(int mode) {
		return this.mode == mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * The input overlay (on-screen controls) that pointer input goes to, or -1.
	 */
	public void setOverlayEnabled(int overlayId) {
		this.overlayId = overlayId;
	}

	public final int getOverlayId() {
		return overlayId;
	}

	/**
	 * Only ACTION_MOVE is handled. Historical samples go out oldest first and the current sample
	 * goes last, so they arrive in time order. Always returns false, so the event is not reported
	 * as consumed.
	 */
	public boolean onGenericMotionEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_MOVE: {
				InputDevice device		= ev.getDevice();

				int			numSamples	= ev.getHistorySize();

				for (int i = 0; i < numSamples; i++) {
					sendMotionSample(ev, device, i);
				}

				// -1 selects the current value, not a historical one.
				sendMotionSample(ev, device, -1);
			}
			break;
		}

		return false;
	}

	/**
	 * pointerSlots[ptrID] holds the number getNextID() gave at press time. Up, move and cancel
	 * reuse it, so every event of one press carries the same number.
	 */
	public void onMotionEvent(MotionEvent ev) {
		long	stamp;
		int		controller;
		int		ptrIndex;
		int		ptrID;
		int		type;
		int		phase;
		int		historySize;
		float	x, y;
		int		isPressed;
		int		seq;

		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			// ACTION_DOWN concerns the first pointer only, so index 0 is read.
			case MotionEvent.ACTION_DOWN:
				// Get POINTER ID (the ID which is guaranteed not to change until the pointer goes up)
				ptrID		= ev.getPointerId(0);

				// If it's an ID we can't keep track of, ignore it
				if (ptrID >= this.pointerSlots.length) {
					return;
				}
				// A new press gets a fresh sequence number
				this.pointerSlots[ptrID]	= getNextID();
				type		= 16;
				stamp		= motionTimestamp(ev);
				phase		= 0;
				controller	= getControllerNumber(ev);
				seq							= this.pointerSlots[ptrID];
				x							= clampXToOne(ev.getX());
				y							= clampYToOne(ev.getY());
				isPressed					= 1;
				break;
			case MotionEvent.ACTION_UP:
				// Get POINTER ID (the ID which is guaranteed not to change until the pointer goes up)
				ptrID		= ev.getPointerId(0);

				// If it's an ID we can't keep track of, ignore it
				if (ptrID >= this.pointerSlots.length) {
					return;
				}
				// Do action logic on pointer up
				type		= 32;
				stamp		= motionTimestamp(ev);
				phase		= 2;
				controller	= getControllerNumber(ev);
				seq			= this.pointerSlots[ptrID];
				x			= clampXToOne(ev.getX());
				y			= clampYToOne(ev.getY());
				// Up still reports isPressed 1, the same as down.
				isPressed	= 1;
				break;
			case MotionEvent.ACTION_MOVE:
				// Move events carry every pointer. Each pointer is sent on its own with phase 0
				// and isPressed 0. The case returns instead of reaching the shared submit below.
				int numPointers = ev.getPointerCount();
				historySize	= ev.getHistorySize();
				for (int h = 0; h < numPointers; h++) {
					ptrID		= ev.getPointerId(h);
					if (ptrID >= pointerSlots.length) {
						continue;
					}
					// With no history there is nothing to compare, so every pointer is sent.
					if (historySize == 0) {
						type		= 128;
						stamp		= motionTimestamp(ev);
						controller	= getControllerNumber(ev);
						seq			= this.pointerSlots[ptrID];
						x			= clampXToOne(ev.getX(h));
						y			= clampYToOne(ev.getY(h));
					} else {

						float cX	= clampXToOne(ev.getX(h));
						float cY	= clampYToOne(ev.getY(h));

						// Skip pointers that did not move
						if (cX == ev.getHistoricalX(h, 0) && cY == ev.getHistoricalY(h, 0)) {
							continue;
						}
						type		= 128;
						stamp		= motionTimestamp(ev);
						controller	= getControllerNumber(ev);
						seq			= this.pointerSlots[ptrID];
						x			= cX;
						y			= cY;
					}
					submitPointerEvent(type, stamp, 0, controller, seq, x, y, 0);

				}
				return;
			case MotionEvent.ACTION_CANCEL:
				// Get POINTER ID (the ID which is guaranteed not to change until the pointer goes up)
				ptrIndex	= ev.getActionIndex();
				ptrID		= ev.getPointerId(ptrIndex);

				// If it's an ID we can't keep track of, ignore it
				if (ptrID >= this.pointerSlots.length) {
					return;
				}
				type		= 1024;
				stamp		= motionTimestamp(ev);
				phase		= 2;
				controller	= getControllerNumber(ev);
				seq			= this.pointerSlots[ptrID];
				x			= clampXToOne(ev.getX(ptrIndex));
				y			= clampYToOne(ev.getY(ptrIndex));
				// Cancel is the only action that sends isPressed 0.
				isPressed	= 0;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// Get POINTER ID (the ID which is guaranteed not to change until the pointer goes up)
				ptrIndex	= ev.getActionIndex();
				ptrID		= ev.getPointerId(ptrIndex);
				// If it's an ID we can't keep track of, ignore it
				if (ptrID >= this.pointerSlots.length) {
					return;
				}
				// A new press gets a fresh sequence number
				this.pointerSlots[ptrID]	= getNextID();
				type		= 16;
				stamp		= motionTimestamp(ev);
				phase		= 0;
				controller	= getControllerNumber(ev);
				seq							= this.pointerSlots[ptrID];
				x							= clampXToOne(ev.getX(ptrIndex));
				y							= clampYToOne(ev.getY(ptrIndex));
				isPressed					= 1;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// Get POINTER ID (the ID which is guaranteed not to change until the pointer goes up)
				ptrIndex	= ev.getActionIndex();
				ptrID		= ev.getPointerId(ptrIndex);

				// If it's an ID we can't keep track of, ignore it
				if (ptrID >= this.pointerSlots.length) {
					return;
				}
				// Do action logic on pointer up
				type		= 32;
				stamp		= motionTimestamp(ev);
				phase		= 2;
				controller	= getControllerNumber(ev);
				seq			= this.pointerSlots[ptrID];
				x			= clampXToOne(ev.getX(ptrIndex));
				y			= clampYToOne(ev.getY(ptrIndex));
				isPressed	= 1;
				break;
			default:
				return;

		}

		// Only down, up, cancel, pointer down and pointer up reach this call.
		submitPointerEvent(type, stamp, phase, controller, seq, x, y, isPressed);
	}

	/**
	 * Keys not listed return Integer.MIN_VALUE, which callers treat as unmapped. Some keys share a
	 * result: DPAD_CENTER and BUTTON_A both give 65540, and BACK and BUTTON_B both give 65541.
	 * Digits and letters map to their character codes, so KEYCODE_7 gives '7' (55) and KEYCODE_C
	 * gives 'C' (67).
	 */
	public int mapKeyCode(int keyCode) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				return 65541;
			case KeyEvent.KEYCODE_SPACE:
				return ' ';
			case KeyEvent.KEYCODE_DEL:
				return 8;
			case KeyEvent.KEYCODE_MEDIA_REWIND:
				return 65548;
			case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
				return 65549;
			case 227:
				return 65548;
			case 228:
				return 65549;
			case KeyEvent.KEYCODE_STAR:
				return '*';
			case KeyEvent.KEYCODE_POUND:
				return '#';
			case KeyEvent.KEYCODE_DPAD_UP:
				return 65536;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				return 65537;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				return 65538;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				return 65539;
			case KeyEvent.KEYCODE_DPAD_CENTER:
				return 65540;
			case KeyEvent.KEYCODE_ALT_LEFT:
			case KeyEvent.KEYCODE_ALT_RIGHT:
				return -2147483644;
			case KeyEvent.KEYCODE_SHIFT_LEFT:
			case KeyEvent.KEYCODE_SHIFT_RIGHT:
				return -2147483645;
			case KeyEvent.KEYCODE_BUTTON_A:
				return 65540;
			case KeyEvent.KEYCODE_BUTTON_B:
				return 65541;
			case KeyEvent.KEYCODE_BUTTON_C:
				return 65547;
			case KeyEvent.KEYCODE_BUTTON_X:
				return 65542;
			case KeyEvent.KEYCODE_BUTTON_Y:
				return 65543;
			case KeyEvent.KEYCODE_BUTTON_Z:
				return 65544;
			case KeyEvent.KEYCODE_BUTTON_L1:
				return 65548;
			case KeyEvent.KEYCODE_BUTTON_R1:
				return 65549;
			case KeyEvent.KEYCODE_BUTTON_L2:
				return 65550;
			case KeyEvent.KEYCODE_BUTTON_R2:
				return 65551;
			case 272:
			case 274:
				return 65549;
			case 273:
			case 275:
				return 65548;
			case KeyEvent.KEYCODE_0:
			case KeyEvent.KEYCODE_1:
			case KeyEvent.KEYCODE_2:
			case KeyEvent.KEYCODE_3:
			case KeyEvent.KEYCODE_4:
			case KeyEvent.KEYCODE_5:
			case KeyEvent.KEYCODE_6:
			case KeyEvent.KEYCODE_7:
			case KeyEvent.KEYCODE_8:
			case KeyEvent.KEYCODE_9:
				return keyCode - KeyEvent.KEYCODE_0 + '0';
			case KeyEvent.KEYCODE_A:
			case KeyEvent.KEYCODE_B:
			case KeyEvent.KEYCODE_C:
			case KeyEvent.KEYCODE_D:
			case KeyEvent.KEYCODE_E:
			case KeyEvent.KEYCODE_F:
			case KeyEvent.KEYCODE_G:
			case KeyEvent.KEYCODE_H:
			case KeyEvent.KEYCODE_I:
			case KeyEvent.KEYCODE_J:
			case KeyEvent.KEYCODE_K:
			case KeyEvent.KEYCODE_L:
			case KeyEvent.KEYCODE_M:
			case KeyEvent.KEYCODE_N:
			case KeyEvent.KEYCODE_O:
			case KeyEvent.KEYCODE_P:
			case KeyEvent.KEYCODE_Q:
			case KeyEvent.KEYCODE_R:
			case KeyEvent.KEYCODE_S:
			case KeyEvent.KEYCODE_T:
			case KeyEvent.KEYCODE_U:
			case KeyEvent.KEYCODE_V:
			case KeyEvent.KEYCODE_W:
			case KeyEvent.KEYCODE_X:
			case KeyEvent.KEYCODE_Y:
			case KeyEvent.KEYCODE_Z:
				return keyCode - KeyEvent.KEYCODE_A + 'A';
		}

		return Integer.MIN_VALUE;
	}

	public int mapKey(int rawKey) {
		return mapKeyCode(rawKey);
	}

	protected final Activity getActivity() {
		return (Activity) this.getHostData();
	}

	/**
	 * All three timestamp methods ignore their event, so everything handled in one update shares
	 * one time.
	 */
	public final long sensorTimestamp(SensorEvent ev) {
		return lastUpdateTime;
	}

	public final long keyTimestamp(KeyEvent ev) {
		return lastUpdateTime;
	}

	public final long motionTimestamp(MotionEvent ev) {
		return lastUpdateTime;
	}

	/**
	 * Sends up to two events: type 1 with the mapped key and type 4 with the typed character. BACK
	 * sends only its mapped key. A printable key is resolved with its own meta state and the one saved
	 * from the last non-printable key, and the saved state is then cleared. For example, SHIFT then A gives 'A'
	 * and A alone 'a', and both events are sent, a letter's character matching its mapped key in
	 * either case.
	 */
	public boolean onKeyEvent(int keyCode, KeyEvent ev) {
		int logicalKey;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			logicalKey		= 65541;
			keyCode			= Integer.MIN_VALUE;
		}
		else {
			logicalKey		= mapKey(keyCode);
			if (ev.getUnicodeChar() != 0) {
				// Printable keys report the typed character; the mapped key only if it matches
				keyCode			= keyCharMap.get(keyCode, lastMetaState | ev.getMetaState());

				lastMetaState	= 0;
				// A letter's key is sent shifted or not: 'a' (97) and 'A' (65) both match A (65).
				if (Character.toUpperCase(keyCode) != logicalKey) {
					logicalKey = Integer.MIN_VALUE;
				}
			}
			else {
				// Modifier and other non-printable keys only store their meta state for the next
				// printable key.
				lastMetaState	= ev.getMetaState();
				keyCode			= Integer.MIN_VALUE;
			}
		}

		// Returning false reports the key as not handled.
		if (logicalKey == Integer.MIN_VALUE && keyCode == Integer.MIN_VALUE) {
			return false;
		}
		if (logicalKey != Integer.MIN_VALUE) {
			submitKeyEvent(1, keyTimestamp(ev), 0, getControllerNumber(ev), logicalKey);
		}
		if (keyCode != Integer.MIN_VALUE) {
			submitKeyEvent(4, keyTimestamp(ev), 0, getControllerNumber(ev), keyCode);
		}
		return true;
	}

	/**
	 * A release sends type 2 with the mapped key only. Unmapped keys return false.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent ev) {
		int logicalKey = mapKey(keyCode);
		if (logicalKey == Integer.MIN_VALUE) {
			return false;
		}
		submitKeyEvent(2, keyTimestamp(ev), 0, getControllerNumber(ev), logicalKey);
		return true;
	}

	@Override
	protected void initConfig(AppConfig cfg) {
		super.initConfig(cfg);
		cfg.setBoolean("POINTER_DEVICE_ENABLED", true);
		cfg.setInt("NUM_POINTERS_MAX", 12);

		PackageManager packageManager = this.getActivity().getPackageManager();

		// The keyboard is enabled only on devices that report this system feature.
		if (packageManager.hasSystemFeature("org.chromium.arc.device_management")) {
			cfg.setBoolean("KEYBOARD_DEVICE_ENABLED", true);
		}
	}
}
