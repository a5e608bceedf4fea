/*
 * Builds renderer objects by integer kind, adding two interleaved array kinds and a buffer-object
 * renderer; any other kind falls through to the parent factory.
 */
package gl;

import app.game.GameContext;
import app.util.ObjectFactory;
import app.gfx.FlexibleInterleavedArray;
import render3d.InterleavedArray;

public class ExtendedGlFactory extends GlFactory
{
	protected ExtendedGlFactory(GameContext app)
	{
		super(app);
	}

	@Override
	protected Object createInstance(int a, int b, Object p)
	{
		switch (a)
		{
			case  406:
				return new InterleavedArray(this,
										ObjectFactory.getIntValue(p, 0, 0));
			case 407:
				return new FlexibleInterleavedArray(this);
			// This switch runs before the parent's, so kind 101 yields a VboRenderer instead of
			// the parent's plain GlRenderer.
			case 101:
				return new VboRenderer((ColorQuadRenderer)getRenderer());
		}
		return super.createInstance(a, b, p);
	}
}
