/*
 * Popup that shows the argument value as text. The constructor decides from kind whether it has an
 * OK button; createContent2 builds the text and, when interactive, the button, which
 * canAttachChild turns into requestFinish.
 */
package app.scene;

import app.draw.DrawList;
import app.scene3.SceneNode;
import font.render.Color;
import gui.element.TextElement;
import text.DefaultFont;
import ui.scene.AnimatedView;
import ui.scene.PagerView;
import ui.scene.SceneArgs;
import ui.scene.SceneController;
import ui.scene.ValueView;

/**
 * A popup message. The arguments' value is the message, a DefaultFont or any object shown as text.
 * Scene 516 adds an OK button (508/4) that closes it; scene 517 shows the message alone.
 */
public class MessageScene extends OverlayScene {

	private static final DrawList OK_LAYOUT = new DrawList(new int[]{508, 4});

	private final boolean interactive;
	private AnimatedView okButton;

	public MessageScene(HomeScene parent, int kind, int subKind, SceneArgs args) {
		super(parent, kind, subKind, args);
		// Any kind other than 516 gets the message-only form, not just 517.
		this.interactive = kind == 516;
		this.showMediumBBox();
		if (this.interactive) {
			this.mergeLayer(0, OK_LAYOUT);
		}
		this.setAbbreviatedTitle("SceneMessage");
	}

	protected DefaultFont getMessage() {
		Object message = this.getArgs().value;
		if (message instanceof DefaultFont) {
			return (DefaultFont) message;
		}
		// A null value shows an empty text, and other objects show their toString.
		return this.getGame().createTextDrawable(message == null ? "" : message.toString());
	}

	@Override
	protected boolean canAttachChild(SceneNode child) {
		boolean handled = super.canAttachChild(child);
		// In message-only popups okButton stays null, so no child matches it.
		if (!handled && child == this.okButton) {
			this.requestFinish();
			handled = true;
		}
		return handled;
	}

	@Override
	protected SceneNode createContent2() {
		SceneController controller = this.getGame();
		PagerView pager = this.getActiveChild();
		ValueView body = (ValueView) controller.createNode(505, 0);
		Color textColor = this.createFooterDecor();
		TextElement text = controller.createTextElement();
		text.setStyle(this.getMessage(), textColor);
		body.attachAndRefresh(text);
		if (this.interactive) {
			// The spacing and button are added only when interactive, so a message-only popup
			// holds the text alone.
			body.applyValue(textColor.getAdvance() / 2.0F);
			this.okButton = this.createSceneWith(4, null, this.createHeaderDecor());
			body.attachAndRefresh(this.okButton);
		}
		pager.setPendingChild(body);
		return pager;
	}
}
