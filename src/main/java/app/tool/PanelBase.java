/*
 * Base for tool panels: it sets background 4 and builds a paged content root whose pending child
 * is a sized layout, with a footer text as its content. It also offers helpers for items and
 * labels styled with the header decor. getContentLayout hands back that pending layout, or null
 * when the content root is not a PagerView.
 */
package app.tool;

import app.scene.HomeScene;
import app.scene.Theme;
import app.scene3.SceneNode;
import gui.element.TextElement;
import text.DefaultFont;
import ui.scene.AnimatedView;
import ui.scene.DecoratedView;
import ui.scene.PagerView;
import ui.scene.SceneController;
import ui.scene.ViewParams;

public class PanelBase extends SyncedControl {
	
	
	public PanelBase(HomeScene scene, int id, int justify, ItemContext layout) {
		super(scene, id, justify, layout);
		setBackground(4);
	}
	
	protected AnimatedView createItem(DefaultFont content) {
		ViewParams style = new ViewParams(content, createHeaderDecor());
		AnimatedView element = spawnScene(1, style);
		ui.scene2.SceneNode controller = element.peekController();
		// OptionList reads and writes the values of these items as toggle states.
		controller.setState(-2147483647);
		controller.setPinned(true);
		return element;
	}
	
	public TextElement createLabel(DefaultFont style) {
		SceneController controller = getGame();
		TextElement element = controller.createText();
		element.setStyle(style, createHeaderDecor());
		return element;
	}
	
	protected final DecoratedView getContentLayout() {
		SceneNode root = createContent();
		if(root instanceof PagerView) {
			PagerView pager = (PagerView) root;
			return (DecoratedView) pager.getPendingChild();
		}
		return null;
	}
	
	@Override
	protected SceneNode createContent2() {
		SceneController controller = getGame();
		PagerView content = getInactiveChild();
		DecoratedView slot = controller.createSizedLayout(0, 0, 1, 0);
		TextElement text = controller.createText();
		content.setPendingChild(slot);
		text.setStyle(DefaultFont.STYLE_DEFAULT, createFooterDecor());
		text.setColor(0, Theme.highlightColor);
		content.setContent(text);
		return content;
	}
	
	
}
