/*
 * Builds a confirm-or-cancel dialog. createContent2 stacks the subclass message and a two-button
 * row into the active pager, keeping both buttons so canAttachChild can tell them apart.
 * Confirming runs onUpPressed before requestFinish; cancelling only finishes.
 */
package app.scene;

import app.draw.DrawList;
import app.scene3.SceneNode;
import app.ui.layout.ScrollableRowLayout;
import font.render.Color;
import gui.element.TextElement;
import text.DefaultFont;
import ui.scene.AnimatedView;
import ui.scene.PagerView;
import ui.scene.SceneArgs;
import ui.scene.SceneController;
import ui.scene.ValueView;

/**
 * A yes/no question: the message from createMenuContent above a row with a confirm button (508/3)
 * and a cancel button (508/5). Confirming runs onUpPressed; either button, like the back key,
 * closes the question.
 */
public abstract class DirectionalMenuScene extends OverlayScene {

	/**
	 * The two factory button entries of the row, merged into layer 0 by the constructor.
	 */
	private static final DrawList BUTTON_LAYOUT = new DrawList(new int[]{508, 3, 508, 5});

	/**
	 * Null until createContent2 runs, so activations before then fall through unhandled.
	 */
	private AnimatedView confirmButton;
	private AnimatedView cancelButton;

	public DirectionalMenuScene(HomeScene parent, int kind, int subKind, SceneArgs args) {
		super(parent, kind, subKind, args);
		this.showMediumBBox();
		this.mergeLayer(0, BUTTON_LAYOUT);
	}

	/**
	 * The question shown above the buttons.
	 */
	protected abstract DefaultFont createMenuContent();

	/**
	 * Runs when the question is confirmed.
	 */
	protected abstract void onUpPressed();

	@Override
	protected boolean canAttachChild(SceneNode child) {
		// The base class gets the first say; only children it leaves unhandled are compared with
		// the buttons.
		boolean handled = super.canAttachChild(child);
		if (!handled) {
			if (child == this.confirmButton) {
				// onUpPressed runs before requestFinish is asked for.
				this.onUpPressed();
				this.requestFinish();
				handled = true;
			} else if (child == this.cancelButton) {
				this.requestFinish();
				handled = true;
			}
		}
		return handled;
	}

	@Override
	protected SceneNode createContent2() {
		SceneController controller = this.getGame();
		PagerView pager = this.getActiveChild();
		ValueView body = (ValueView) controller.createNode(505, 0);
		Color textColor = this.createFooterDecor();
		Color buttonColor = this.createHeaderDecor();
		TextElement text = controller.createTextElement();
		text.setStyle(this.createMenuContent(), textColor);
		body.attachAndRefresh(text);
		body.applyValue(textColor.getAdvance() / 2.0F);
		// The buttons take their default labels from the 508 factory.
		ScrollableRowLayout row = (ScrollableRowLayout) controller.createNode(23, 0);
		row.configureSimple(0, 1.7014117E38F, 9);
		row.setLayer(2, true);
		this.confirmButton = this.createSceneWith(3, null, buttonColor);
		this.cancelButton = this.createSceneWith(5, null, buttonColor);
		row.appendChild(this.confirmButton);
		row.appendChild(this.cancelButton);
		body.appendChild(row);
		pager.setPendingChild(body);
		return pager;
	}
}
