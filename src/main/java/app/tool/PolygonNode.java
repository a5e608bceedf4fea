/*
 * Editable polyline node: child 1 holds one GridPanel marker per vertex, and child 0 holds Segment
 * nodes drawn between neighbouring vertices. Adding vertices, loading attributes, bounds updates
 * and the toggle key all lead to rebuildSegments, which grows or shrinks child 0 to the count from
 * Polyline2D.stepBack. The closed flag makes the last segment wrap to vertex 0, and it is saved
 * and loaded together with the positions as comma-separated 2D coordinates. dispatch records the
 * last pointer position so that key code 65 can add a vertex there.
 */
package app.tool;

import app.control.ControlUtil;
import app.event.GameEvent;
import app.geom.Transform;
import app.geometry.BoundingBox;
import app.geometry.Polyline2D;
import app.graphics.ViewContext;
import app.input.GameEventData;
import app.scene3.SceneNode;
import app.serial.Attributes;
import app.text.ArrayFactory;
import app.vecmath.Vector3;
import props.PropertyHolder;
import gui.element.Segment;
import input.Pointer;
import input.QueuedEvent;
import ui.scene.WidgetPredicate;

public class PolygonNode extends SceneNode implements WidgetPredicate{

	/**
	 * Reused by dispatch for both the pointer position and the new vertex, so its contents last
	 * only within one call.
	 */
	private static final Vector3 scratchPoint = new Vector3();

	private float scale = 1;

	/**
	 * Last pointer position captured by dispatch; read when key code 65 adds a vertex.
	 */
	private float originX;
	private float originY;
	private boolean closed;

	/** Moves segment index between its vertex and the next one,
	  wrapping to the first vertex when the polygon is closed. */

	private void updateSegment(int index){
		final SceneNode vertices = getChildAt(1);
		final int count = Polyline2D.stepBack(getVertexCount(), closed);
		// When closed, the last segment index joins its vertex to vertex 0 instead of index+1.
		final int next = closed && index == count-1 ? 0 : index+1;
		final Transform from = vertices.getChildAt(index).getMatrix();
		final Transform to = vertices.getChildAt(next).getMatrix();
		((Segment)getChildAt(0).getChildAt(index)).setEndpoints(
			from.getTranslationAxis(0), from.getTranslationAxis(1),
			to.getTranslationAxis(0), to.getTranslationAxis(1)
		);
	}

	private void rebuildSegments(){
		final ViewContext target = (ViewContext)getScene();
		final SceneNode segmentRoot = getChildAt(0);
		final int count = getVertexCount();
		final int countLast = segmentRoot.getChildCount();
		final int countNeeded = Polyline2D.stepBack(count, closed);
		// Only segments beyond the existing count are created and placed; existing ones keep their
		// endpoints until applyBounds updates every index.
		for(int i = countLast; i < countNeeded; ++i){
			SceneNode n = new Segment(target, 576);
			n.getControllerOrCreate(6);
			segmentRoot.appendChild(n);
			updateSegment(i);
		}
		// Removes from the end so the indices of the remaining children stay valid.
		for(int i = countLast-1; i >= countNeeded; --i){
			segmentRoot.removeChildAt(i);
		}
	}

	public Polyline2D buildPositions(int dimensions){
		final SceneNode root = getChildAt(1);
		final int count = root.getChildCount();
		final Polyline2D dst;
		if(count > 0){
			// With dimensions 2 each vertex packs x,y and with 3 also z, e.g. three vertices at
			// dimensions 2 make six floats.
			final float[] coords = new float[count*dimensions];
			final Vector3 point = new Vector3();
			for(
				int i = 0, coordIndex = 0;
				i < count; ++i
			){
				final Transform src = root.getChildAt(i).getMatrix();
				src.getTranslationVec(point);
				coords[coordIndex++] = point.x;
				coords[coordIndex++] = point.y;
				if(dimensions == 3)
					{ coords[coordIndex++] = point.z; }
			}
			dst = new Polyline2D(coords, dimensions);
			dst.setClosed(closed);
		}
		else{ dst = null; }
		return dst;
	}

	public PolygonNode(
		ViewContext owner, int custom0, int custom1
	){
		super(owner, custom0, custom1);

		addFlags(65536);
		setFlags(2, 128);
		setLayer(2, false);

		/* Child 0 holds the segments */

		SceneNode handle = owner.createNodeOfSize(0, 7, true);
		handle.addFlags(16);
		handle.setFlags(2, 128);
		insertChild(0, handle);

		/* Child 1 holds the vertices */

		handle = owner.createNodeOfSize(0, 8, true);
		handle.addFlags(16);
		handle.setFlags(2, 128);
		insertChild(1, handle);
	}
	public PolygonNode(PolygonNode src)
		{super(src); scale = src.scale; originX = src.originX; originY = src.originY; closed = src.closed;}

	@Override
	protected void applyBounds(BoundingBox bounds){
		// Runs rebuildSegments first so the count matches, then refreshes every segment from the
		// current vertex positions.
		rebuildSegments();
		final int counti = getChildAt(0).getChildCount();
		for(int i = 0; i < counti; ++i){
			updateSegment(i);
		}
	}

	public final int getVertexCount(){ return getChildAt(1).getChildCount(); }
	public void clearVertices(){ getChildAt(1).clearChildren(); }

	public void setClosed(boolean state){ closed = state; invalidate(); }

	public void addVertex(float x, float y, float z){
		final GridPanel point = new GridPanel((ViewContext)getScene(), 118, 0);
		final ui.scene2.SceneNode controller = peekController();
		if(controller != null){ controller.detachAllChildren(); }

		// A missing controller, or one that is not isDirty2, leaves the new marker's controller
		// disabled.
		if(controller == null || !controller.isDirty2())
			{ point.peekController().setEnabled(false); }

		point.setCellSize(scale);
		point.prepareMatrix().setTranslation(x, y, z);
		getChildAt(1).appendChild(point);
		rebuildSegments();
	}

	public void addVertices(float[] vertices, int length, int dimensions){
		final Vector3 point = new Vector3();
		// length is a vertex count, not an array length; x advances by dimensions floats for each
		// vertex.
		for(int i = 0, x = 0; i < length; ++i){
			point.x = vertices[x++];
			point.y = vertices[x++];
			if(dimensions == 3){ point.z = vertices[x++]; }
			addVertex(point.x, point.y, point.z);
		}
	}

	@Override
	public int anyAccepts(SceneNode node, int slot){
		// Slot 1 enables all vertex markers and slot 2 disables them; every slot returns 1.
		if(slot == 1){ ControlUtil.setAllEnabled(getChildAt(1).getChildList(), true); }
		else if(slot == 2){ ControlUtil.setAllEnabled(getChildAt(1).getChildList(), false); }
		return 1;
	}
	@Override
	public boolean allAccept(int masks){ return true; }

	@Override
	public ui.scene2.SceneNode createController(){
		final ui.scene2.SceneNode controller = getControllerOrCreate(2);
		controller.reset();
		controller.ensureChildren();
		controller.setLayoutMode(2);
		controller.setRenderFlags(7167);
		controller.setFlags(-2147483646);
		return controller;
	}

	@Override
	public void initialize(){ super.initialize(); if(getVertexCount() == 0){ addVertex(0, 0, 0); } }

	@Override
	public void registerBuffer(PropertyHolder buffer){
		super.registerBuffer(buffer);

		final String serializedVertices = Attributes.get(buffer, "positions2D");
		if(serializedVertices != null){
			// Parsed values replace all existing vertices, two floats each; a trailing odd float
			// is dropped by the integer division.
			final float[] vertices = ArrayFactory.parseFloats(serializedVertices, 0, ',');
			clearVertices();
			addVertices(vertices, vertices.length/2, 2);
		}
		// The mere presence of "closed" sets the flag; if it is absent, the current state stays.
		if(Attributes.get(buffer, "closed") != null)
			{ setClosed(true); }
	}

	@Override
	public void writeBuffer(PropertyHolder dst){
		super.writeBuffer(dst);

		final Polyline2D positions = buildPositions(2);
		if(positions != null){
			final int pointCount = positions.pointCount();
			Attributes.put(dst, "positions2D", ArrayFactory.joinFloats(positions.getCoords(), 0, pointCount*2, ','));
			// "closed" is written only when true and at least one vertex exists.
			if(closed)
				{ Attributes.put(dst, "closed", "TRUE"); }
		}
	}

	@Override
	public Object copy(){ return new PolygonNode(this); }

	@Override
	public void dispatch(GameEvent event){
		super.dispatch(event);

		/* Remember the last pointer position */

		if((event.type&0x1bf0) != 0){
			final Pointer pointer = ((QueuedEvent)event).getPointer();
			final Vector3 point = scratchPoint;
			pointer.applyTo(point);
			originX = point.x;
			originY = point.y;
		}
		final ui.scene2.SceneNode controller = peekController();
		if(!event.consumed && controller != null && controller.isDirty2() && event.type == 1){
			final int key = ((GameEventData)event).code;
			if(key == 65){
				/* Map the last pointer position into local coordinates
				  and add a vertex there */

				final Transform transform = getMatrix();
				// z is set to 0 before mapping, and the mapped z is ignored when the vertex is
				// added.
				final Transform local = transform.getChild(1);
				local.applyTransform(transform);
				local.markDirty();
				final Vector3 position = scratchPoint;
				position.x = originX;      position.y = originY;      position.z = 0;
				local.getTranslation(position, 1);
				addVertex(position.x, position.y, 0);
				transform.setFlag(1);
			}
			else{
				// Any key other than 65 and 76 returns without consuming the event.
				if(key != 76){ return; }
				setClosed(!closed);
				// setClosed only invalidates, so rebuildSegments runs here to add or drop the
				// wrapping segment at once.
				rebuildSegments();
			}
			event.consume(this);
		}
	}
}
