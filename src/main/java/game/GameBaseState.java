/*
 * Extends LevelGrid with game-level hooks. Bank reloads and event handling both cast the current
 * state to ShapedLevel before calling the two system getters. Node specs are built only after any
 * GameSettings found by the listener lookup has been prepared. Name tables and pool settings are
 * extended as well. Every override except createNodeSpec calls the superclass first, so
 * LevelGrid's work runs before these additions.
 */
package game;

import app.config.AppConfig;
import app.game.GameContext;
import app.graphics.Unit;
import app.draw.DrawList;
import data.Entity;
import app.resource.ResourceBank;
import app.scene3.NodeSpec;
import u4.UnitSystem;
import v4.SoundSystem;

public abstract class GameBaseState extends LevelGrid {

	/**
	 * Both getters always return null. onBankChanged and handleEvent call them and discard the results.
	 */
	public final UnitSystem getUnitSystem() {
		return null;
	}

	public final SoundSystem getSoundSystem() {
		return null;
	}

	protected GameBaseState(GameContext context, Unit host) {
		super(context, host);
	}

	@Override
	public void onBankChanged(ResourceBank p) {
		super.onBankChanged(p);

		// The current level must be a ShapedLevel
		ShapedLevel level	= (ShapedLevel) getCurrentState();

		this.getUnitSystem();

		this.getSoundSystem();
	}

	@Override
	public void handleEvent(ResourceBank loader, DrawList p) {
		super.handleEvent(loader, p);

		// The current level must be a ShapedLevel
		ShapedLevel level	= (ShapedLevel) getCurrentState();

		this.getUnitSystem();

		this.getSoundSystem();
	}

	@Override
	public NodeSpec createNodeSpec(int cellIndex, int i) {

		// The lookup uses the same cell and index pair. A null result skips preparation, while an
		// entry of another type throws ClassCastException.
		GameSettings settings = (GameSettings) getListeners().lookup(cellIndex, i);

		if (settings != null) {
			settings.prepare();
		}

		// Runs after prepare, so any state that prepare sets is in place when the superclass
		// builds the spec.
		return super.createNodeSpec(cellIndex, i);
	}

	@Override
	public void destroy() {
		super.destroy();
	}

	@Override
	protected void setupNames(Entity resources) {
		super.setupNames(resources);
		// Layer names go under group 2008, and shape names become sub-names of entry 0 of that
		// group.
		resources.putNames(2008, TileNames.layerNames);
		resources.putSubNames(2008, 0, TileNames.shapeNames);
	}

	@Override
	protected void configurePool(AppConfig cfg) {
		super.configurePool(cfg);
		// Both entries are set to null after the superclass has configured the pool, replacing any
		// value it set.
		cfg.setObject("GROUND_SHAPE_QUALIFIERS", null);
		cfg.setObject("SKY_SHAPE_QUALIFIERS", null);
	}

}
