package app.gfx;

import app.game.GameContext;
import app.render.ElementVisitor;
import app.render.RenderPipeline;
import app.resource.ResourceSlot;
import java.io.IOException;
import render3d.GpuObjects;

/**
 * The render pipeline of a device backend: it adds the backend's vertex arrays (405), index
 * arrays (422) and texture layers (415), and the buffer visitor (421). Images are loaded by the
 * renderer's own loader.
 */
public class GraphicsFactory extends RenderPipeline
{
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
		return obj != null ? obj : super.createInstance(classid, subid, args);
	}

	@Override
	protected void loadPayload(ResourceSlot slot) throws IOException
	{
		getEffectiveState().storeCached(slot);
	}
}
