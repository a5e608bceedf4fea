/*
 * Holds line segments as vertex pairs at z 0 in a MeshBatch; a rectangle is four segments.
 */
package render;

import app.render.MeshBatch;
import app.render.RenderPipeline;

public class PolylineShape extends MeshBatch {
	public PolylineShape(RenderPipeline pipeline, int flags, int options) {
		super(pipeline, options);
		this.setFlags(options);
		this.setMode(flags);
	}

	public PolylineShape(PolylineShape other) {
		super(other);
	}

	public final void drawLine(float x1, float y1, float x2, float y2) {
		this.putVertex(x1, y1, 0.0F, x2, y2, 0.0F);
	}

	public final void drawRect(float x1, float y1, float x2, float y2) {
		// Edges run from (x1,y1) to (x2,y1), then down, back and up to the start, so each corner
		// is stored twice and a rectangle adds eight vertices.
		this.drawLine(x1, y1, x2, y1);
		this.drawLine(x2, y1, x2, y2);
		this.drawLine(x2, y2, x1, y2);
		this.drawLine(x1, y2, x1, y1);
	}

	public Object copy() {
		return new PolylineShape(this);
	}
}
