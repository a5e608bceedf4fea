package game;

import app.config.AppConfig;
import app.draw.DrawList;
import h5.NameTable;
import app.resource.ResourceBank;
import app.scene3.NodeSpec;
import u4.UnitSystem;
import v4.SoundSystem;

public abstract class GameBaseState extends LevelGrid {

	/**
	 * Both getters always return null. onLoad and onRestore call them and discard the results.
	 */
	public final UnitSystem getUnitSystem() {
		return null;
	}

	public final SoundSystem getSoundSystem() {
		return null;
	}

	protected GameBaseState() {
		super(null, null);
	}

	@Override
	public void onLoad(ResourceBank p) {
		super.onLoad(p);

		// The current level must be a ShapedLevel
		ShapedLevel level	= (ShapedLevel) getCurrentState();

		this.getUnitSystem();

		this.getSoundSystem();
	}

	@Override
	public void onRestore(ResourceBank loader, DrawList p) {
		super.onRestore(loader, p);

		// The current level must be a ShapedLevel
		ShapedLevel level	= (ShapedLevel) getCurrentState();

		this.getUnitSystem();

		this.getSoundSystem();
	}

	@Override
	public NodeSpec openNode(int cellIndex, int i) {

		GameSettings settings = (GameSettings) getSettingsTable().lookup(cellIndex, i);

		// Settings are prepared before the node opens. When the lookup gives null, the node still
		// opens.
		if (settings != null) {
			settings.prepare();
		}

		return super.openNode(cellIndex, i);
	}

	@Override
	public void destroy() {
		super.destroy();
	}

	@Override
	protected void setupNames(NameTable resources) {
		super.setupNames(resources);
		resources.putNames(2008, TileNames.layerNames);
		// Shape names are registered as sub-names of layer entry 0.
		resources.putSubNames(2008, 0, TileNames.shapeNames);
	}

	@Override
	protected void initDefaults(AppConfig cfg) {
		super.initDefaults(cfg);
		cfg.setObject("GROUND_SHAPE_QUALIFIERS", null);
		cfg.setObject("SKY_SHAPE_QUALIFIERS", null);
	}

}
