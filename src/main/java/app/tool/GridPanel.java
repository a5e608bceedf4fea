package app.tool;

import app.geometry.BoundingBox;
import app.graphics.TwoColorNode;
import app.graphics.ViewContext;
import app.scene3.SceneNode;
import app.scene3.SingleChildNode;
import ui.scene.WidgetPredicate;

public class GridPanel extends SingleChildNode implements WidgetPredicate{

	public GridPanel(ViewContext owner, int zOffset, int flags){
		super(owner, zOffset, flags);

		addFlags(65536);
		setFlags(2, 640);
		setLayer(1, false);

		getControllerOrCreate(2).setRenderFlags(944);

		final TwoColorNode graphic = new TwoColorNode(owner, 13, 0, 0);
		graphic.setColor(0, 0xFF0000FF);
		setChild(graphic);
	}

	public GridPanel(GridPanel src){ super(src); }
	@Override
	public Object copy(){ return new GridPanel(this); }

	/**
	 * Accepts every node, slot and mask.
	 */
	@Override
	public int anyAccepts(SceneNode node, int slot){ return 1; }
	@Override
	public boolean allAccept(int masks){ return true; }

	/**
	 * size is the full edge length and the box is centred on the origin, so 4 spans -2 to 2 on
	 * both axes. The pooled box is released after setShape.
	 */
	public void setCellSize(float size){
		final SceneNode cell = getChild();
		final BoundingBox shape = BoundingBox.obtain();
		size *= .5f;
		final float mSize = -size;
		shape.setFlat(mSize, mSize, size, size);
		cell.setShape(shape);
		BoundingBox.clearPool();
	}
}
