/*
 * Builds a row of nodes, each made of an optional left image, a hidden center image and an
 * optional right image, and lays them out side by side. createChildren creates the items and
 * stores their center sprites in centers. applyBounds then reads the width of the first center and
 * places each child of getChild() so the row is centered on zero. Both methods pass positions
 * through mapIndex, so an item is inserted and later positioned at the same slot. createChildren
 * must run before applyBounds, or centers is still null.
 */
package app.scene;

import gui.element.Sprite;
import gui.element.Texture;
import gui.element.TextureRegion;
import app.geometry.BoundingBox;
import app.scene3.SceneNode;
import app.scene3.SingleChildNode;
import ui.scene.SceneController;

/**
 * Scene node arranging child nodes horizontally spaced from each other using their bounding
 * box width.
 *
 */
public class ChildrenRow extends SingleChildNode {
	/**
	 * Center sprites from the last createChildren call; entry 0 supplies the spacing used by
	 * applyBounds.
	 */
	private SceneNode[] centers;
	private final float[] scratch = new float[1];

	public ChildrenRow(HomeScene gameContext, int x, int y) {
		super(gameContext, x, y);
		setLayer(1, false);
	}

	/**
	 * Identity by default; subclasses can override it to reorder slots, and both insertion and
	 * layout follow the override.
	 */
	protected int mapIndex(int index) {
		return index;
	}

	protected final int centerCount() {
		return centers.length;
	}

	public final SceneNode centerAt(int index) {
		return centers[index];
	}

	protected void setChildren(SceneNode[] nodes) {
		centers = nodes;
	}

	@Override
	protected void applyBounds(BoundingBox boundingBox) {
		// An empty centers array makes this throw ArrayIndexOutOfBoundsException, since entry 0 is
		// required for the step width.
		SceneNode owner = centerAt(0);
		SceneNode parent = getChild();
		BoundingBox bounds1 = owner.getShape();
		int cnt = centerCount();
		float step = bounds1.extentX();
		// Span from the first to the last center, halved below to center the row; with 3 items and
		// step 10, totalWidth is 20 and the offsets are -10, 0 and 10.
		float totalWidth = (cnt - 1) * step;
		int i = 0;
		while (i < cnt) {
			// Reads the child at the mapped slot, the same slot that createChildren inserted the
			// item into.
			SceneNode child = parent.getChildAt(mapIndex(i));
			child.prepareMatrix()
					.translate(1, -totalWidth / 2.0F + i * step, 0.0F, 0.0F);
			i++;
			continue;
		}
	}

	/**
	 * Creates child nodes, each built from up to three images.
	 */
	public SceneNode createChildren(Texture texture, TextureRegion srcLeft, TextureRegion srcCenter, TextureRegion srcRight, int count) {
		SceneController controller = (SceneController) getParent();
		float scale = controller.getScaleFor(1);
		SceneNode root = controller.createNodeOfKind(count);
		// Collects one center sprite per item; it becomes centers only after the loop ends.
		SceneNode[] centerArray = new SceneNode[count];
		for (int i = 0; i < count; i++) {
			SceneNode item = controller.createSquareNode(6, false);
			item.setFlags(2, 128);
			if (srcLeft != null) {
				Sprite leftSection = controller.createSprite(texture, srcLeft, scale);
				item.appendChild(leftSection);
			}
			Sprite centerSection = controller.createSprite(texture, srcCenter, scale);
			// Center sprites start hidden; only they are kept for layout, not the left or right
			// pieces.
			centerSection.setVisible(false);
			centerSection.finishBuild();
			item.appendChild(centerSection);
			centerArray[i] = centerSection;
			if (srcRight != null) {
				Sprite rightSection = controller.createSprite(texture, srcRight, scale);
				item.appendChild(rightSection);
			}
			// The mapped index keeps insertion consistent with the lookup in applyBounds.
			root.insertChild(mapIndex(i), item);
		}
		setChildren(centerArray);
		return root;
	}
}
