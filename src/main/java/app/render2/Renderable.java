package app.render2;

import app.geometry.BoundingBox;
import app.geometry.Ray3D;
import app.util.FilteredBuffer;

/** A node that renders itself for a ray into a buffer and carries a bounding box. */

public interface Renderable{

	public void render(Ray3D ray, FilteredBuffer list);
	public boolean isVisible();

	/**
	 * RenderUtil passes pooled boxes that are released right after this call, so copy the values
	 * rather than keep the reference.
	 */
	public void setShape(BoundingBox shape);
	public void reset();

	public BoundingBox getShape();
}
