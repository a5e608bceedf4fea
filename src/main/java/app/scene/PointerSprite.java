/*
 * Draws a pointer marker that follows the mouse inside a box, tinted by button and recent-input
 * state. All instances share one square bounds of ±5 average-scale units, made by the first
 * constructor and returned by applyFilter whatever its input. onFrame sets that square as the
 * child's shape, moves the sprite to the pointer position relative to the box, and passes the tint
 * as colour 0 to a TwoColorNode child.
 */
package app.scene;

import app.game.AppContext;
import app.geom.Transform;
import app.geometry.BoundingBox;
import app.graphics.Pixels;
import app.graphics.TwoColorNode;
import app.scene3.SceneNode;
import gui.element.Slider;
import input.Pointer;
import ui.scene.TickView;

public class PointerSprite extends TickView {
	private static BoundingBox sharedBounds;
	
	public PointerSprite(HomeScene gameContext, int context1, int index,
			SceneNode content) {
		super(gameContext, context1, index);
		this.setProperty(2, 128);
		this.setLayer(1, false);
		if (sharedBounds == null) {
			sharedBounds = new BoundingBox();
			float extent = gameContext.getAverageScale() * 5.0f;
			sharedBounds.setFlat(-extent, -extent, extent, extent);
		}
		if (content != null) {
			// Slider content swaps property-2 bit 128 for bit 4.
			if (content instanceof Slider) {
				this.clearFlags(2, 128);
				this.setProperty(2, 4);
			}
			this.setChild(content);
		}
	}
	
	public void setFrameIndex(int value) {
		SceneNode child2 = this.getChild();
		if (child2 instanceof TwoColorNode) {
			((TwoColorNode) child2).setColor(0, value);
		}
	}
	
	@Override protected BoundingBox applyFilter(BoundingBox inBox,
			BoundingBox outBox) {
		return sharedBounds;
	}
	
	@Override
	public void onFrame(Pointer mouse, long currentTime, BoundingBox bbox) {
		super.onFrame(mouse, currentTime, bbox);
		int tint = 0;
		// With no pointer the sprite hides and the tint is not updated.
		if (mouse == null) {
		    this.setVisibleIfChanged(false);
		} else {
			SceneNode renderer = this.getChild();
			renderer.setShape(sharedBounds);
			float mouseX = mouse.getX();
		    float mouseY = mouse.getY();
		    mouseX = (mouseX - bbox.minX);
		    mouseY = (mouseY - bbox.minY);
	        Transform coord = this.prepareMatrix();
		    coord.setTranslation(mouseX, mouseY, 0);
			// Any of the 0x290 state bits gives red. Otherwise the tint is yellow only within 66
			// ms of the pointer's last time, and 0 after that.
			int allButtons = 0x290;
		    float alpha = 1.0f;
			if ((mouse.getState() & allButtons) != 0) {
				tint = 0xFFFF0000;
			} else {
				int mouseTime = (int) (currentTime - mouse.getLastTime());
				if (mouseTime < 66) {
					tint = 0xFFFFFF00;					
					if (mouseTime > 66) {
						alpha = 1.0f - (mouseTime - 66) / ((float) 0);
					}
				}
			}
			AppContext runtime = this.getParent().getContext();
			boolean ready = runtime.isReady();
			if (ready) {
				boolean framed = runtime.getSettings().hasFlag(16);
				// With a ready context and settings flag 16 clear, alpha falls linearly across the
				// outer quarter on each axis: a fraction of 0.1 or 0.9 gives 0.4.
				if (!framed) {
					// Fade the pointer out near the edges of the box
					float hitPctX = bbox.fractionX(mouseX);
					float hitPctY = bbox.fractionY(mouseY);
				    if (hitPctX < 0.25f) {
				    	float dotScale = Math.max(0.0f, hitPctX / 0.25f);
				    	alpha = Math.min(alpha, dotScale);
					} else if (hitPctX >= 0.75f) {
				    	float dotScale = Math.max(0.0f, (1.0f - hitPctX) / 0.25f);
				    	alpha = Math.min(alpha, dotScale);
					}
				    if (hitPctY < 0.25f) {
				    	float dotScale = Math.max(0.0f, hitPctY / 0.25f);
				    	alpha = Math.min(alpha, dotScale);
					} else if (hitPctY >= 0.75f) {
				    	float dotScale = Math.max(0.0f, (1.0f - hitPctY) / 0.25f);
				    	alpha = Math.min(alpha, dotScale);
					}
				}
			}
			// Alpha 0.4 fades the tint by (int)(0.4 × 255) = 102.
			if (alpha < 1.0f) {
				tint = Pixels.fadeBy(tint, (int) (alpha * 255.0f));
			}
		    this.setVisible(true);
		    this.setFrameIndex(tint);
		}
	}
}
