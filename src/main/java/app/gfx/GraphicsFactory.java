/*
 * A RenderPipeline whose factory answers class id 421 with an anonymous ElementVisitor and passes
 * other ids to GpuObjects, asking the base pipeline when that makes nothing. Payload loading hands
 * each slot to the effective state's cache instead of reading it here. findChild makes a
 * BackdropLayer for type 105 on first request and keeps it in a table keyed by type.
 */
package app.gfx;

import app.game.GameContext;
import app.graphics.BackdropLayer;
import app.graphics.SceneSurface;
import app.render.ElementVisitor;
import app.render.RenderPipeline;
import app.resource.ResourceSlot;
import java.io.IOException;
import java.util.Hashtable;
import render3d.GpuObjects;

/**
 * The render pipeline of a device backend: it adds the backend's vertex arrays (405), index
 * arrays (422) and texture layers (415), and the buffer visitor (421). Images are loaded by the
 * renderer's own loader. It is also the view the home scene is made on, whose backdrop painter
 * (105) it keeps.
 */
public class GraphicsFactory extends RenderPipeline implements SceneSurface
{
	/**
	 * Children made on request, keyed by boxed type; only type 105 is ever stored.
	 */
	private final Hashtable shared = new Hashtable();

	protected GraphicsFactory(GameContext app)
	{
		super(app);
	}

	@Override
	protected Object createInstance(int classid, int subid, Object args)
	{
		if (classid == 421)
		{
			// Registered buffers need nothing more from this pipeline.
			return new ElementVisitor(this) {};
		}
		Object obj = GpuObjects.create(this, classid, subid);
		// When GpuObjects makes nothing for the id, the base pipeline is asked with the original
		// arguments.
		return obj != null ? obj : super.createInstance(classid, subid, args);
	}

	@Override
	protected void loadPayload(ResourceSlot slot) throws IOException
	{
		// Nothing is read from the slot here; it goes to storeCached on the effective state.
		getEffectiveState().storeCached(slot);
	}

	/**
	 * The backdrop painter (105), made on the first request and shared afterwards; null for
	 * other types.
	 */
	@Override
	public Object findChild(int type)
	{
		Integer key = Integer.valueOf(type);
		Object found = shared.get(key);
		// Repeated requests for 105 return the same BackdropLayer; other types are never stored,
		// so they stay null.
		if (found == null && type == 105)
		{
			found = new BackdropLayer(this);
			shared.put(key, found);
		}
		return found;
	}
}
