/*
 * Places a slider's icon, kept in child slot 1, along one axis of the handle's bounds from a
 * SliderState. applyBounds and onStatusChanged recompute the offset, scale and range from the
 * state's min, max and value, then size and translate the icon. setSlider must be called before
 * either runs, since both dereference the state.
 */
package app.scene;

import app.geom.Transform;
import app.geometry.BoundingBox;
import app.graphics.SliderState;
import app.scene3.SceneNode;
import app.scene3.SingleChildNode;
import app.vecmath.Vector3;
import ui.scene.SceneController;

public class SliderHandle extends SingleChildNode {
	private static final Vector3 scratchVector = new Vector3();

	private int axis = 0;
	private SliderState slider;
	private float sliderOffset;
	private float scaleFactor;
	private float sliderRange;

	public SliderHandle(SceneController ctrl) {
		super(ctrl, 500, 0);
		this.setProperty(2, 0x20);
		this.setLayer(2, true);
		this.insertChild(1,	(SceneNode) ctrl.createNode(501));
	}
	
	/**
	 * With min 0, max 10, value 4 and distance 100, scaleFactor is |4 − 10 − 100| = 106, the
	 * offset is 100 and the range is 10.
	 */
	private void updateSliderMetrics(float distance) {
		float minVal = this.slider.getMin();
		float maxVal = this.slider.getMax();
		float value = this.slider.getValue();
		this.scaleFactor = Math.abs(value - maxVal - distance);
		this.sliderOffset = distance;
		this.sliderRange = Math.abs(minVal - maxVal);
	}

	/**
	 * Uses the metrics above: range 10, distance 100 and scaleFactor 106 move the icon about 9.43
	 * along the axis.
	 */
	private void applySliderOffset(float distance) {
		SceneNode icon = this.getChildAt(1);
		float axisVal = this.sliderRange * distance / this.scaleFactor;
		Transform coord = icon.prepareMatrix();
		coord.setTranslationAxis(this.axis, axisVal);
	}
	
	final float getMinSliderStep() {
		return 5.0f;
	}
	
	public void setAxis(int axisId) {
		this.axis = axisId;
	}

	public final void setSlider(SliderState limit) {
		this.slider = limit;
	}

	/**
	 * The icon spans from 0 to offset × extent / scaleFactor on the axis, which gives about 94.3
	 * for the numbers above. The other axes are copied from outBox.
	 */
	@Override protected void applyBounds(BoundingBox outBox) {
		this.updateSliderMetrics(outBox.getExtent(this.axis));
		BoundingBox bounds2 = BoundingBox.obtain();
		bounds2.copyFrom(outBox);
		float boundExtent = outBox.getExtent(this.axis);
		float extent = (this.sliderOffset * boundExtent) / this.scaleFactor;
		bounds2.setMin(this.axis, 0.0f);
		bounds2.setMax(this.axis, extent);
		SceneNode icon = this.getChildAt(1);
		icon.setShape(bounds2);
		BoundingBox.clearPool();
		this.applySliderOffset(boundExtent);
	}
	
	/**
	 * Keeps the icon's depth equal to the new layer.
	 */
	@Override protected void onLayerChanged(int oldLayer, int newLayer) {
		super.onLayerChanged(oldLayer, newLayer);
		SceneNode slot = this.getChildAt(1);
        slot.setDepth(newLayer);
	}

	@Override protected int getChildOffset() {
		this.getDepth();
		return 0;
	}
	
	/**
	 * An active slider raises the depth to 2 and re-places the icon from the current shape. An
	 * inactive one drops depth 2 to 4 and leaves other depths alone.
	 */
	@Override protected void onStatusChanged(int state) {
		super.onStatusChanged(state);
		this.slider.update(state);
		if (this.slider.isActive()) {
			if (this.getDepth() != 2) {
				this.setDepth(2);
			}
			this.updateSliderMetrics(this.getShape().getExtent(this.axis));
			this.applySliderOffset(this.getShape().getExtent(this.axis));
		} else if (this.getDepth() == 2) {
			this.setDepth(4);
		}
	}

	public final SliderState getSlider() {
		return this.slider;
	}
}
