/*
 * Maps integer kinds to GL objects: kind 101 yields a GlRenderer wrapping the current renderer,
 * and kinds 403 to 412 yield state and uniform objects built with this factory; any other kind
 * goes to GraphicsFactory.
 */
package gl;

import app.game.GameContext;
import app.gfx.GraphicsFactory;

/**
 * Extends {@link GraphicsFactory} with the GL renderer and GL state objects.
 */
public class GlFactory extends GraphicsFactory
{
	protected GlFactory(GameContext app)
	{
		super(app);
	}

	@Override
	protected Object createInstance(int a, int b, Object p)
	{
		switch (a)
		{
			case 101:
				// The current renderer must be a TextureRendererBase, or this cast throws
				// ClassCastException.
				return new GlRenderer((TextureRendererBase)getRenderer());
			case 404:
				return new VertexAttribState(this);
			case 403:
				return new OrientationState(this);
			case 412:
				return new AlphaThresholdUniform(this);
			case 408:
				return new LightsUniform(this);
			case 409:
				return new DrawColorUniform(this);
			case 410:
				return new CullState(this);
			case 411:
				return new ColorMatrixState(this);
		}
		return super.createInstance(a, b, p);
	}
}
