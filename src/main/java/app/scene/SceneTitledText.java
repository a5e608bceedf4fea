/*
 * Shows a title and a subtitle, plus an optional detail body, in an overlay scene. The launch
 * value is either an int[] of three string ids, resolved through the string table, or a String[]
 * of two plain strings; the static factories build these two forms. The String[] form sets detail
 * to a marker string. createContent2 checks for that marker to choose between a detail view built
 * from the subtitle and detail text, and a plain label holding only the padded subtitle.
 */
package app.scene;

import gui.element.TextElement;
import font.render.Color;
import app.scene3.SceneNode;
import app.res.StringTable;
import text.DefaultFont;
import text.TextLiteral;
import ui.scene.PagerView;
import ui.scene.SceneArgs;
import ui.scene.SceneController;
import ui.scene.ValueView;
import ui.scene.ViewParams;

/**
 * A simple scene displaying a title, a subtitle and a text body.
 */
public class SceneTitledText extends OverlayScene {
	private final String title;
	private final String subtitle;
	private final String detail;

	public SceneTitledText(HomeScene gameContext, int x, int y, SceneArgs launchParam) {
		super(gameContext, x, y, launchParam);
		Object section = launchParam.value;
		// A value that is neither int[] nor String[] fails the cast below with ClassCastException;
		// arrays shorter than three or two entries throw ArrayIndexOutOfBoundsException.
		if (section instanceof int[]) {
			StringTable resources = getStrings();
			int[] values = (((int[]) section));
			title = resources.getString(values[0]);
			subtitle = resources.getString(values[1]);
			detail = resources.getString(values[2]);
		} else {
			String[] values = (((String[]) section));
			title = values[0];
			subtitle = values[1];
			// Marks the absent detail; createContent2 compares against this exact value.
			detail = "#ERR#";
		}
		setAbbreviatedTitle("SceneTitledText");
	}

	/**
	 * Fills the detail slot with a fixed id, so it always takes the three-id path.
	 */
	public static SceneArgs fromIndices(int titleId, int subtitleId) {
		return fromTriple(titleId, subtitleId, 589505315);
	}

	public static SceneArgs fromTriple(int titleId, int subtitleId, int detailId) {
		return SceneArgs.of(new int[] {titleId, subtitleId, detailId});
	}

	public static SceneArgs fromStrings(String title, String subtitle) {
		return SceneArgs.of(new String[] {title, subtitle});
	}

	/**
	 * Overridable, so a subclass can change the subtitle used in both branches of createContent2.
	 */
	protected String getSubtitle() {
		return subtitle;
	}

	@Override
	protected SceneNode createContent2() {
		SceneController gameController = getGame();
		PagerView root = getActiveChild();
		ValueView layout = ((ValueView) gameController.createNode(505, 0));
		Color color1 = gameController.getColor(3);
		Color color2 = gameController.getColor(4);
		TextElement titleLabel = gameController.createTextElement();
		titleLabel.configure(new TextLiteral(title), color1, 36);
		layout.attachAndRefresh(titleLabel);
		SceneNode subtitleNode;
		// The String[] form always sets the marker and takes the else branch; the int[] form takes
		// this branch unless its resolved detail equals the marker.
		if (!detail.equals("#ERR#")) {
			TextElement detailLabel = gameController.createTextElement();
			detailLabel.configure(DefaultFont.regular, color2, 36);
			layout.attachAndRefresh(detailLabel);
			// The subtitle becomes the drawable of the spawned view, and the detail becomes its
			// text.
			ViewParams params = new ViewParams(gameController.createTextDrawable(getSubtitle()));
			params.text = detail;
			subtitleNode = spawnScene(0, params);
		} else {
			TextElement detailLabel = gameController.createTextElement();
			subtitleNode = detailLabel;
			// Pads the subtitle with newlines, so "Hi" becomes "\nHi\n\n".
			detailLabel.configure(new TextLiteral("\n" + getSubtitle() + "\n" + "\n"), color2, 36);
		}
		layout.attachAndRefresh(subtitleNode);
		layout.applyValueFrom(4, color2);
		createOverlayLayer(root);
		// The layout is handed to root as a pending child, and root is what the caller receives.
		root.setPendingChild(layout);
		return root;
	}
}
