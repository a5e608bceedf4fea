package game;

import app.graphics.ViewContext;
import app.graphics.ViewHost;
import app.config.AppConfig;
import app.resource.ResourceBank;
import store.ResourceStore;
import data.Entity;
import app.game.GameContext;
import n3.KeyedLists;

public abstract class GameScreen extends ViewContext {

	private static GameScreen		instance;

	private LevelScreen				currentWorld;

	private app.collection.EntityList			screenList;
	private final ResourceStore		resources;

	private GameManager				gameOwner;

	private Entity					names;

	public GameScreen(GameContext app, ViewHost h) {
		super(app, app.getRenderer().getPipeline(), h);

		// Every new screen replaces the static instance.
		GameScreen.instance		= this;
		resources			= app.getResourceStore();

	}

	@Override
	protected void onDispose() {
		super.onDispose();
		// Closing drops the link to the game owner.
		if (getGameOwner() != null) {
			setGameOwner(null);
		}
	}

	/**
	 * The screen made last, or null before any.
	 */
	public static GameScreen getInstance() {
		return instance;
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

	/**
	 * The screen's settings, such as NUM_GAME_MODES.
	 */
	public final AppConfig getConfig() {
		return getPool();
	}

	/**
	 * Called each frame: the layers read again the resources the bank may have reloaded.
	 */
	public void update(ResourceBank bank) {
		onBankChanged(bank);
	}

	/**
	 * Lets go of every loaded resource of the layers, as no keys are needed any more.
	 */
	public void release(ResourceBank bank) {
		handleEvent(bank, null);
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

	/**
	 * The world's name table, filled by setupNames when first asked for.
	 */
	public final Entity getEntity() {
		if (names == null) {
			names = new Entity();
			setupNames(names);
		}
		return names;
	}

	protected void setupNames(Entity resources2) {
		// LightUtils names are registered under 2000.
		resources2.putNames(2000, LightUtils.names);
	}

	@Override
	protected void configurePool(AppConfig cfg) {
		super.configurePool(cfg);
		cfg.setInt("NUM_GAME_MODES", 1);
	}
}
