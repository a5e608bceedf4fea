package app.tool;

import app.util.Bounds;
import app.collection.EntityList;
import app.event.GameEvent;
import app.render.Camera;
import app.render.RotatedNode;
import app.scene3.SceneView;
import app.vecmath.Vector3;
import game.LevelScreen;
import input.GestureHandler;
import input.InputManager;
import input.Pointer;
import input.QueuedEvent;
import ui.scene.ScaledElement;
import ui.scene.SceneController;

public abstract class TouchTool extends ScaledElement{
	private SceneView host;
	private GestureHandler gestureHandler;

	/** Maps pointer ids to indices in pointList. */

	private Bounds idMap;

	private EntityList pointList;
	private float moveSpeed;
	private float turnSpeed;
	private float zoomSpeed;
	private boolean enabled;

	private Entity[] pointerSlots;
	private int slotCount;

	private float[] tmpPoint;
	private long lastEventTime;

	private boolean trackingEnabled;

	/**
	 * A new pointer id gets the next index. idMap and pointList grow together by one, so the index
	 * pairs with a fresh point. Nothing here removes entries.
	 */
	private int findOrAddIndex(int pointerId){
		int dstIndex = idMap.indexOf(pointerId);
		if(dstIndex == -1){
			/* Create new entries */

			dstIndex = idMap.size();
			final int newSize = dstIndex+1;
			idMap.ensureCapacity(newSize);
			idMap.setSize(newSize);
			idMap.put(pointerId, dstIndex);
			pointList.ensureCapacity(newSize);
			pointList.setSize(newSize);
			pointList.set(new Vector3(), dstIndex);
		}
		return dstIndex;
	}

	private Vector3 getPointFor(Pointer event){
		final int index = findOrAddIndex(event.getId());
		return (Vector3)pointList.get(index);
	}

	/** One pointer pans: the camera moves so that the world point under it follows it. */

	private void handleSlot(Entity slot){
		pan(slot.fromX, slot.fromY, slot.toX, slot.toY);
	}

	/**
	 * Two pointers pan by their midpoint and zoom as their distance changes: spreading them moves
	 * the camera forward.
	 */
	private void dispatchPair(int timeDeltaMillis, Entity a, Entity b){
		pan((a.fromX+b.fromX)/2, (a.fromY+b.fromY)/2, (a.toX+b.toX)/2, (a.toY+b.toY)/2);
		final float before = distance(a.fromX-b.fromX, a.fromY-b.fromY);
		final float after = distance(a.toX-b.toX, a.toY-b.toY);
		if(after != before && getTransformNode() != null){
			applyZoom((after-before)*getTransformNode().getChildWidth(), lastEventTime);
		}
	}

	private static float distance(float dx, float dy){
		return (float)Math.sqrt(dx*dx + dy*dy);
	}

	private void pan(float fromX, float fromY, float toX, float toY){
		if(fromX == toX && fromY == toY)
			{ return; }
		final RotatedNode target = getTransformNode();
		// Without a camera rig (a camera with no RotatedNode parent, as a level's) the camera stays;
		// so it does for a pinch (dispatchPair), zoom events (dispatch) and the move keys (applyMotion).
		if(target == null)
			{ return; }
		final Vector3 from = Vector3.obtain();
		final Vector3 to = Vector3.obtain();
		from.set(fromX, fromY, 0);
		to.set(toX, toY, 0);
		target.applyPosition(from, from);
		target.applyPosition(to, to);
		target.queueTranslation(from.x-to.x, from.y-to.y, from.z-to.z);
		Vector3.release(2);
	}

	/** Returns the slot of the pointer, reusing the one it had last, or null when all are taken. */

	private Entity claimSlot(Pointer pointer, boolean pressed){
		final Entity[] slots = pointerSlots;
		for(int i = 0; i < slotCount; i++){
			if(slots[i].pointer == pointer)
				{ return slots[i]; }
		}
		if(slotCount == slots.length)
			{ return null; }
		int index = slotCount;
		for(int i = slotCount; i < slots.length; i++){
			if(slots[i].pointer == pointer){
				// Keeps the pointer's last position by moving its slot into the active range.
				final Entity kept = slots[i];
				slots[i] = slots[index];
				slots[index] = kept;
				break;
			}
		}
		final Entity slot = slots[index];
		slotCount = index+1;
		tmpPoint[0] = pointer.getX();
		tmpPoint[1] = pointer.getY();
		pointer.toWorldSpace(tmpPoint);
		if(pressed || slot.pointer != pointer)
			{ slot.reset(pointer, tmpPoint[0], tmpPoint[1]); }
		else
			{ slot.begin(pointer); }
		return slot;
	}

	private void flushSlots(int timeDeltaMillis){
		final int count = slotCount;
		if(count > 0){
			if(count == 2){
				final Entity[] slots = pointerSlots;
				Entity a = slots[0];
				Entity b = slots[1];
				dispatchPair(timeDeltaMillis, a, b);
			}
			else if(count == 1){
				Entity handle = pointerSlots[0];
				if(getGestureHandler() != null
						&& getGestureHandler().onDrag(this, handle.pointer, handle.fromX, handle.fromY, handle.toX, handle.toY)){
					handle = null;
				}
				if(handle != null)
					{ handleSlot(handle); }
			}
			slotCount = 0;
		}
	}

	/** Moves the camera along its view by delta; time is when the zoom was asked for. */

	private void applyZoom(float delta, long time){
		lastEventTime = time;
		getTransformNode().applyQueuedRotation(0, 0, delta);
	}

	protected void applyMotion(int timeDeltaMillis){
		final InputManager input = getScene().getContext().getInputManager();
		final boolean leftPressed = input.isPressed(65538);
		float zoomTarget = 1;
		float moveTarget;
		// The first move input wins over the second when both are pressed.
		if(leftPressed){ moveTarget = -1; }
		else if(input.isPressed(65539)){ moveTarget = 1; }
		else{ moveTarget = 0; }
		final RotatedNode target = getTransformNode();
		if(target == null)
			{ return; }
		if(moveTarget != 0){
			final Camera drawable = target.getDrawable();
			// For example, moveSpeed 2 over 500 ms gives a delta of 1.
			final float delta = moveSpeed * timeDeltaMillis/1000f;
			final float scale = target.getAdjustedHeight();
			// The vertical component is always zero, so movement is horizontal only.
			target.applyQueuedRotation(drawable.projectX(moveTarget*delta, scale), drawable.projectY(delta*0, scale), 0);
		}
		// Zoom stays at 1 while the first zoom input is held. Otherwise it is -1 for the second
		// input or 0.
		if(!input.isPressed(65536)){
			if(input.isPressed(65537)){ zoomTarget = -1; }
			else{ zoomTarget = 0; }
		}
		if(zoomTarget != 0){
			applyZoom(zoomTarget*(target.getChildWidth()*turnSpeed * timeDeltaMillis/1000f), input.now());
		}
	}

	public void setHost(SceneView canvas)
		{ host = canvas; }

	public void setGestureHandler(GestureHandler listener){ gestureHandler = listener; }

	public void setPointPosition(Pointer event, Vector3 src)
		{ getPointFor(event).copyFrom(src); }

	public void setEnabled(boolean state){ enabled = state; }

	/** Camera node of the screen. */

	protected final RotatedNode getTransformNode()
		{ return getCanvas().getRotatedNode(); }

	/**
	 * host must be a LevelScreen, or this cast throws ClassCastException.
	 */
	protected final LevelScreen getCanvas(){ return (LevelScreen)host; }

	protected final GestureHandler getGestureHandler()
				{ return gestureHandler; }

	protected final SceneView getHost()
			{ return host; }
	public final Vector3 getPoint(Pointer event)
					{ return getPointFor(event); }

	protected boolean isEnabled(){
		return enabled;
	}

	/**
	 * The speeds are per second: moveSpeed for the keys that move the camera, turnSpeed for the
	 * zoom keys and zoomSpeed per unit of a zoom event's extra value, both as parts of the view's
	 * width.
	 */
	protected TouchTool(SceneController controller, float moveSpeed, float turnSpeed, float zoomSpeed){
		super(controller, 514, 0);
		this.moveSpeed = moveSpeed;
		this.turnSpeed = turnSpeed;
		this.zoomSpeed = zoomSpeed;
		idMap = new Bounds(1, 4);
		pointList = new EntityList(1, 4);
		pointerSlots = new Entity[]{ new Entity(), new Entity() };
		tmpPoint = new float[2];
	}

	/** Maps the pointer position into the camera node and stores it for the pointer. */

	protected void updateFromEvent(Pointer event){
		// The obtain and releaseOne calls must stay paired. The point is copied into the pointer's
		// stored vector before it is released.
		final Vector3 pos = Vector3.obtain();
		tmpPoint[0] = event.getX();
		tmpPoint[1] = event.getY();
		event.toWorldSpace(tmpPoint);
		final float[] point = tmpPoint;
		pos.x = point[0];
		pos.y = point[1];
		pos.z = 0;
		getTransformNode().applyPosition(pos, pos);
		setPointPosition(event, pos);
		Vector3.releaseOne();
	}

	@Override
	protected int getNodeKind()
		{ return 3; }

	@Override
	public void dispatch(GameEvent event){
		super.dispatch(event);
		// The time is recorded even for events that are already consumed.
		lastEventTime = event.time;
		if(!event.consumed && event instanceof QueuedEvent){
			QueuedEvent src = (QueuedEvent)event;
			Pointer eventSrc = src.getPointer();
			if(trackingEnabled)
				{ updateFromEvent(eventSrc); }
			final int type = event.type;
			if(type != 16 && type != 128 && type != 512){
				// These two types zoom by the event's extra value times child width and zoomSpeed,
				// then consume the event.
				if((type == 2048 || type == 4096) && getTransformNode() != null){
					applyZoom(src.getExtra()*(getTransformNode().getChildWidth() * zoomSpeed), src.time);
					event.consume(this);
				}
			}
			else{
				// Each pointer's movement is gathered into its slot and applied in update.
				final Entity slot = claimSlot(eventSrc, type == 16);
				if(slot != null){
					tmpPoint[0] = eventSrc.getX();
					tmpPoint[1] = eventSrc.getY();
					eventSrc.toWorldSpace(tmpPoint);
					slot.moveTo(tmpPoint[0], tmpPoint[1]);
				}
				src.consume(this);
			}
		}
	}

	/**
	 * Nothing runs without a host. Slots are flushed every frame, but motion applies only while
	 * enabled.
	 */
	@Override
	protected void onStatusChanged(int timeDeltaMillis){
		super.onStatusChanged(timeDeltaMillis);
		if(getHost() != null){
			flushSlots(timeDeltaMillis);
			if(isEnabled())
				{ applyMotion(timeDeltaMillis); }
		}
	}
}
