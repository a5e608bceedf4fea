/*
 * Shows a rate-the-app prompt with three buttons and handles their presses. createContent2 stacks
 * the prompt texts and a row of buttons, built by addRateButtons, inside a value view.
 * canAttachChild then matches the pressed node's hash against the same numbers used for those
 * buttons' drawables. One button opens the rate URL and stores Rated, another stores Never, and
 * the third only closes. onShown records the time through GameCore.
 */
package app.scene;

import app.content.ImageResource;
import app.game.GameApp;
import app.game.GameContext;
import app.game.SceneInfo;
import app.scene3.Container;
import app.scene3.SceneNode;
import app.ui.layout.ScrollableRowLayout;
import app.ui2.GameCore;
import app.draw.DrawList;
import font.render.Color;
import gui.element.TextElement;
import ui.scene.PagerView;
import ui.scene.SceneArgs;
import ui.scene.SceneController;
import ui.scene.ValueView;

public class SettingsListScene extends OverlayScene {

	/**
	 * Type and subkind pairs: 508 with the 64, 61 and 62 buttons, and 598 with 0 for the node from
	 * createObjectWithoutPool.
	 */
	private static final DrawList rateButtonLayout = new DrawList(new int[]{508, 64, 508, 61, 508, 62, 598, 0});

	private int gapIndex = 0;

	public SettingsListScene(HomeScene manager, int sceneId, int slot, SceneArgs args) {
		super(manager, sceneId, slot, args);

		this.showMediumBBox();
		this.mergeLayer(0, rateButtonLayout);
	}

	@Override
	protected boolean canAttachChild(SceneNode node) {
		boolean handled = super.canAttachChild(node);
		if (!handled) {
			GameContext context = this.getContext();
			GameApp app = context.getApp();

			switch (node.getHash()) {
				case 1818326117:
					this.requestFinish();
					break;
				case 1852143201:
					app.getPreferences().getStore().putString("RateAppStatus", "Never");
					this.requestFinish();
					break;
				case 1869308281:
					SceneInfo info = context.getSceneInfo();
					// Without scene info or a rate URL nothing happens, yet the press still counts
					// as handled.
					if (info != null) {
						String rateUrl = info.getRateUrl();
						if (rateUrl != null) {
							context.openUrl(rateUrl);
							app.getPreferences().getStore().putString("RateAppStatus", "Rated");
							this.requestFinish();
						}
					}
					break;
				default:
					// Any other hash is left unhandled for the caller.
					return handled;
			}
			handled = true;
		}

		return handled;
	}

	protected void addRateButtons(Container container, Color drawableRequest) {
		SceneController controller = this.getGame();
		container.appendChild(this.createSceneWith(64, controller.createDrawable(1869308281), drawableRequest));
		container.appendChild(this.createSceneWith(61, controller.createDrawable(1818326117), drawableRequest));
		container.appendChild(this.createSceneWith(62, controller.createDrawable(1852143201), drawableRequest));
	}

	/**
	 * Colour passed to the rate buttons; here it is the header decor, and subclasses may override
	 * it.
	 */
	protected Color getLayoutTarget() {
		return this.createHeaderDecor();
	}

	@Override
	protected SceneNode createContent2() {
		SceneController controller = this.getGame();
		PagerView pager = this.getActiveChild();
		ValueView valueView = (ValueView) controller.createNode(505, 0);
		Color footerColor = this.createFooterDecor();
		Color headerColor = this.createHeaderDecor();
		Color buttonColor = this.getLayoutTarget();
		ImageResource rateImage = controller.createDrawable(1918989413);
		float halfHeight = (float) headerColor.getAdvance() / 2.0F;
		// With flag 8, the rate image becomes the overlay style instead of a text row in the view.
		if (this.hasFlag(8)) {
			this.setOverlayStyle(rateImage);
		} else {
			TextElement text = controller.createTextElement();
			text.setStyle(rateImage, footerColor);
			valueView.attachAndRefresh(text);
			valueView.applyValue(halfHeight);
		}

		TextElement text = controller.createTextElement();
		text.setStyle(controller.createDrawable(1918989428), headerColor);
		valueView.attachAndRefresh(text);
		valueView.applyValue(halfHeight);
		SceneNode extra = (SceneNode) controller.createObjectWithoutPool(598, 0, null);
		// The extra node is added only when createObjectWithoutPool returns one.
		if (extra != null) {
			valueView.attachAndRefresh(extra);
			valueView.applyValue(halfHeight);
		}

		ScrollableRowLayout rowLayout = (ScrollableRowLayout) controller.createNode(23, 0);
		float gap;
		// With gapIndex 0, a fixed large gap is passed instead of the scaled listElementGapIdeal
		// property.
		if (this.gapIndex == 0) {
			gap = 1.7014117E38F;
		} else {
			gap = this.getGame().getScaledProperty("listElementGapIdeal", this.gapIndex);
		}

		rowLayout.configureSimple(this.gapIndex, gap, 9);
		rowLayout.setLayer(3, true);
		this.addRateButtons(rowLayout, buttonColor);
		valueView.appendChild(rowLayout);
		pager.setPendingChild(valueView);
		return pager;
	}

	@Override
	protected void onShown() {
		super.onShown();
		GameApp app = this.getContext().getApp();
		((GameCore) app).recordRateAppTime();
	}

}
