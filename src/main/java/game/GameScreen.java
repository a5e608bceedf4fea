package game;

import app.graphics.ViewContext;
import app.graphics.ViewHost;
import app.config.AppConfig;
import store.ResourceStore;
import h5.NameTable;
import app.game.GameContext;
import n3.KeyedLists;

public abstract class GameScreen extends ViewContext {

	private static GameScreen		instance;

	private LevelScreen				currentWorld;

	private l2.EntityList			screenList;
	private final ResourceStore		resources;

	private GameManager				gameOwner;

	public GameScreen(GameContext app, ViewHost h) {
		super(app, app.getViewSystem().getRootView(), h);

		// Every new screen replaces the static instance.
		GameScreen.instance		= this;
		resources			= app.getResourceStore();

	}

	@Override
	protected void onClose() {
		super.onClose();
		// Closing drops the link to the game owner.
		if (getGameOwner() != null) {
			setGameOwner(null);
		}
	}

	public RuleBase findScreen(String names) {
		return (RuleBase) KeyedLists.find(this.screenList, names, 0);
	}

	/** Find the {@link ChoiceRule} that has an option at the passed point */
	public ChoiceRule findHitScreen(int x, int y) {
		// Returns the first ChoiceRule in list order that has an option at the point, or null.
		// With no list, the count is 0.
		int numChildren = screenCount();
		for (int i = 0; i < numChildren; i++) {
			RuleBase ui = getScreen(i);
			if (ui instanceof ChoiceRule) {
				ChoiceRule options = (ChoiceRule) ui;
				if (options.hasOptionInRange(x, y)) {
					return options;
				}
			}
		}
		return null;
	}

	public final GameManager getGameOwner() {
		return this.gameOwner;
	}

	protected GameStructLevel getCurrentState() {
		return currentWorld != null ? currentWorld.getCurrentNode() : null;
	}

	public final int screenCount() {
		return screenList == null ? 0 : screenList.size();
	}

	/**
	 * Only call with i below screenCount. There is no check for a missing list.
	 */
	public final RuleBase getScreen(int i) {
		return (RuleBase) screenList.get(i);
	}

	protected void onReady() {
	}

	public void setGameOwner(GameManager levels) {
		gameOwner = levels;
	}

	@Override
	protected void setupNames(NameTable resources2) {
		super.setupNames(resources2);
		// LightUtils names are registered under 2000.
		resources2.putNames(2000, LightUtils.names);
	}

	@Override
	protected void initDefaults(AppConfig cfg) {
		super.initDefaults(cfg);
		cfg.setInt("NUM_GAME_MODES", 1);
	}
}
