/*
 * A menu that lists tutorials, one item for each entry. Choosing item i sets the level manager's
 * cursor to tutorial i for menuSlot. The list is either passed in or built by
 * loadCompletedTutorials. In the full version that keeps every screen; otherwise it keeps those
 * that shouldShowTutorial accepts.
 */
package app.scene;

import text.DefaultFont;
import app.collection.EntityList;
import app.config.AppConfig;
import app.scene3.SceneNode;
import app.ui2.GameApp;
import app.ui2.GameCore;
import font.render.Color;
import game.LevelGrid;
import game.LevelGroup;
import game.LevelPrerequisites;
import game.RuleBase;
import ui.scene.AnimatedView;
import ui.scene.DecoratedView;
import ui.scene.PagerView;
import ui.scene.SceneArgs;
import ui.scene.SceneController;

public class TutorialMenuScene extends MenuScene {

	private final EntityList tutorials;
	private final int menuSlot;
	private Color	style;

	public TutorialMenuScene (HomeScene parent, int kind, int subKind, SceneArgs layout) {
		this(parent, kind, subKind, layout, null, 0);
	}

	public TutorialMenuScene (HomeScene parent, int kind, int subKind, SceneArgs layout, EntityList tutorials, int menuSlot) {
		super(parent, kind, subKind, layout);
		setName("SceneGameTutorialMenu");
		// A null list means the tutorials are loaded here; the override hooks then run before any
		// subclass fields are initialised.
		this.tutorials = (tutorials != null) ? tutorials : loadCompletedTutorials();
		this.menuSlot = menuSlot;
		SceneController sc = getGame();
		setOverlayStyle(sc.createDrawable(1953854575));
		this.style = sc.getColor(1);
	}

	@Override
	protected boolean canAttachChild (SceneNode source) {
		if (super.canAttachChild(source)) {
			return true;
		}
		int hash = source.getHash();
		// Hash -1 clears the selection and reports the node as unhandled.
		if (hash == -1) {
			setSelectedTutorial(null);
			return false;
		}
		setSelectedTutorial(getTutorial(hash));
		playSelectSound();
		return true;
	}

	protected EntityList loadCompletedTutorials () {
		GameCore session = (GameCore) getSession();
		LevelGrid world = (LevelGrid) session.getWorldFactory();
		AppConfig store = session.getApp().getProgressConfig();
		// The completed list is stored as one comma-separated value.
		String[] tutorialsCompleted = store.getStrings("TutorialsCompleted", ',');
		int length = world.screenCount();
		EntityList elements = new EntityList(length, 0);
		for (int i = 0; i < length; i++) {
			LevelPrerequisites prerequisites = (LevelPrerequisites) world.getScreen(i);
			// In the full version every screen is kept, whatever has been completed.
			if (isTutorialEnabled() || shouldShowTutorial(prerequisites, i, tutorialsCompleted, store)) {
				elements.add(prerequisites);
			}
		}
		return elements;
	}

	protected final Color getStyle () {
		return style;
	}

	protected final RuleBase getTutorial (int id) {
		return (RuleBase) tutorials.getAt(id);
	}

	protected DefaultFont getTutorialElement (int id) {
		return getTutorial(id).getSlot();
	}

	protected final boolean isTutorialEnabled () {
		return getSession().isFullVersion();
	}

	protected boolean shouldShowTutorial (RuleBase requestor, int id, String[] completedTutorials, AppConfig store) {
		// Screen 0 always shows; later screens show when they match a completed entry or when
		// canUse with 30 fails.
		return id == 0 || requestor.matchesAny(completedTutorials) == true || requestor.canUse(store, 30) == false;
	}

	protected void playSelectSound () {
		// Runs push action 556 on the scene panel.
		getScenePanel().runPushAction(556);
	}

	protected void setSelectedTutorial (RuleBase tutorial) {
		LevelGroup root = (LevelGroup) ((GameApp) getSession().getApp()).getManager();
		root.setCursor(tutorial, menuSlot);
	}

	@Override
	protected SceneNode createContent2 () {
		SceneController sc = getGame();
		PagerView pager = getActiveChild();
		DecoratedView layout = sc.createDefaultLayout();
		Color style = getStyle();
		addHeader(layout);
		pager.setBinding(getOverlayStyle());
		int numTutorials = tutorials.size();
		for (int i = 0; i < numTutorials; i++) {
			AnimatedView item = createSceneWith(1, getTutorialElement(i), style);
			// The item hash is its list index, which canAttachChild passes back to getTutorial.
			item.setHash(i);
			addItem(item);
		}
		// Overlay layer 7 is added before the layout becomes the pager's pending child.
		createOverlayLayerFor(pager, 7, 1650549611);
		pager.setPendingChild(layout);
		return pager;
	}
}
