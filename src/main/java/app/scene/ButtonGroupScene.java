/*
 * Lays out a pager's children in applyBounds. Strips under child slot 5 are pinned by their up
 * direction and narrow the free vertical band from the top or the bottom. The content title sits
 * at the top of what is left, and the scroll view in slot 0 fills the rest, then shrinks to the
 * pending content's size. The scroll view is made lazily by getOverlay, which setPendingChild and
 * getPendingChild both go through.
 */
package app.scene;

import app.geometry.BoundingBox;
import app.scene3.SceneNode;
import app.vecmath.Vector3;
import ui.scene.LayoutView;
import ui.scene.OrientedElement;
import ui.scene.PagerView;

/**
 * The pager that groups a scene's buttons (node 512). Its frame flags come from the factory. It
 * lays out its slots: each button strip of the item container on the line its up direction
 * anchors it to (bindPages), the title content centred above what is left, and the scroll view
 * sized to the pending content and centred in the room between the strips.
 */
public class ButtonGroupScene extends PagerView {

	public ButtonGroupScene(HomeScene parent, int kind, int layer, int frameFlags) {
		super(parent, kind, layer);
		// The flags are added to those the pager constructor set, not put in their place.
		this.addFlags(frameFlags);
	}

	/**
	 * The scroll view over the pager's content: a node of the pager's gravity type (502), made on
	 * the first request and kept in child slot 0.
	 */
	@Override
	public LayoutView getOverlay() {
		LayoutView overlay = (LayoutView) this.getChildAt(0);
		if (overlay == null) {
			overlay = (LayoutView) this.getScene().createObject(this.getGravity(), 0);
			// Put in slot 0 because applyBounds reads slot 0 directly to find it.
			this.insertChild(0, overlay);
		}
		return overlay;
	}

	/**
	 * The content the pager shows lives in its scroll view, which places it and scrolls it.
	 */
	@Override
	public void setPendingChild(SceneNode child) {
		// Calling this twice leaves both children in the scroll view, while getPendingChild only
		// reports its first child.
		this.getOverlay().addChild(child);
	}

	@Override
	public SceneNode getPendingChild() {
		return this.getOverlay().getFirstChild();
	}

	@Override
	protected void applyBounds(BoundingBox bounds) {
		// top and bottom start at the full bounds and close in as strips are placed.
		float top = bounds.minY;
		float bottom = bounds.maxY;
		SceneNode items = this.getChildAt(5);
		if (items != null) {
			Vector3 anchor = Vector3.obtain();
			int count = items.getChildCount();
			for (int i = 0; i < count; i++) {
				SceneNode strip = items.getChildAt(i);
				BoundingBox box = strip == null ? null : strip.getShape();
				// Strips without a shape or without children take no room and are skipped.
				if (box == null || strip.getChildCount() == 0) {
					continue;
				}
				// The anchor is the strip's place in the pager: (1, 1) puts it in the bottom
				// right corner, (0, 0) in the top left one.
				((OrientedElement) strip).copyUpDirection(anchor);
				// Example: bounds 0 to 100 wide, a strip 20 wide and anchor x 0.5 give x = 0 + 0.5
				// * 80 = 40, centring it.
				float x = bounds.minX + anchor.x * (bounds.extentX() - box.extentX());
				float y = bounds.minY + anchor.y * (bounds.extentY() - box.extentY());
				// Subtracting box.minX and box.minY shifts the strip so the corner of its box
				// lands on (x, y).
				strip.prepareMatrix().setTranslation(x - box.minX, y - box.minY, 0.0F);
				// Example: bounds minY 0 and maxY 200 with a 30-high strip at anchor y 1 place it
				// at y 170, so bottom becomes 170; anchors below 0.5 push top down past the strip
				// instead.
				if (anchor.y < 0.5F) {
					top = Math.max(top, y + box.extentY());
				} else {
					bottom = Math.min(bottom, y);
				}
			}
			// Returns the vector taken by obtain above to the pool, one release for one obtain.
			Vector3.releaseOne();
		}
		SceneNode title = this.getContent();
		BoundingBox titleBox = title == null ? null : title.getShape();
		// An empty title box takes no room.
		if (titleBox != null && !titleBox.isZero()) {
			// Centred horizontally with its top edge at top; top then moves below it.
			title.prepareMatrix().setTranslation(bounds.getCenterX() - titleBox.getCenterX(), top - titleBox.minY, 0.0F);
			top += titleBox.extentY();
		}
		LayoutView overlay = (LayoutView) this.getChildAt(0);
		// When strips and title fill the bounds, bottom is not above top and the scroll view keeps
		// its earlier shape.
		if (overlay != null && bottom > top) {
			BoundingBox room = new BoundingBox(bounds.minX, top, bounds.maxX, bottom);
			// Measured in all the room first; then the view takes the content's size, as much of
			// it as fits, in the middle of the room.
			overlay.setShape(room);
			SceneNode content = this.getPendingChild();
			BoundingBox contentBox = content == null ? null : content.getShape();
			if (contentBox != null && !contentBox.isZero()) {
				// Example: a room 300 by 200 and content 100 by 400 give a view 100 by 200 centred
				// in the room, the content being taller than the view.
				float width = Math.min(contentBox.extentX(), room.extentX());
				float height = Math.min(contentBox.extentY(), room.extentY());
				float left = room.getCenterX() - width / 2.0F;
				float upper = room.getCenterY() - height / 2.0F;
				overlay.setShape(new BoundingBox(left, upper, left + width, upper + height));
			}
		}
	}
}
