/*
 * SceneNode variant whose constructor clears flag 16777216, so addPainter copies the painters it
 * receives. It renders effects offset along the unit Z axis instead of delegating to the inner
 * node.
 */
package ui.scene2;

import app.render2.RenderUtil;
import app.util.FilteredBuffer;
import app.geometry.Ray3D;
import app.scene3.Stage;
import app.vecmath.Vector3;

public class OverlayNode
	extends SceneNode
{
	public OverlayNode(Stage s, int layer)
	{
		super(s, layer);
		removeFlag(16777216);
	}

	public OverlayNode(OverlayNode other)
	{
		super(other);
	}

	@Override
	public void renderEffects(Ray3D context, float index, FilteredBuffer effects)
	{
		RenderUtil.renderWithOffset(this, Vector3.UNIT_Z, index, effects, 0);
	}

	@Override
	public Object copy()
	{
		return new OverlayNode(this);
	}
}
