/*
 * Request that the engine carries out by opening scene getId with the request's flags, subtype and
 * config. The constructors fill in defaults: no config gives a new SceneConfig with id -1, and the
 * subtype-and-config form uses id 1906 with flags 0. The copy constructor and copy share the
 * config object.
 */
package app.game;

public class SceneRequest extends SceneAction {

	private final int requestId;
	private final int requestFlags;
	private SceneConfig requestConfig;

	public SceneRequest(int id, int subtype) {
		this(id, subtype, new SceneConfig());
	}

	public SceneRequest(int id, int subtype, SceneConfig config) {
		this(id, 0, subtype, config);
	}

	protected SceneRequest(int id, int flags, int subtype, SceneConfig config) {
		requestId = id;
		requestFlags = flags;
		setSubtype(subtype);
		requestConfig = config;
	}

	public SceneRequest(int subtype, SceneConfig config) {
		this(1906, subtype, config);
	}

	public SceneRequest(SceneRequest ao) {
		super(ao);
		requestId = ao.requestId;
		requestFlags = ao.requestFlags;
		requestConfig = ao.requestConfig;
	}

	public final int getId() {
		return requestId;
	}

	public final int getFlags() {
		return requestFlags;
	}

	public final SceneConfig getConfig() {
		return requestConfig;
	}

	@Override
	public Object copy() {
		return new SceneRequest(this);
	}

	public static SceneRequest createDefaultRequest() {
		return createSimpleRequest(521);
	}

	/**
	 * Built with id 1906, flags 0 and subtype 4 around a new config for sceneId;
	 * createDefaultRequest passes 521.
	 */
	public static SceneRequest createSimpleRequest(int sceneId) {
		return new SceneRequest(4, new SceneConfig(sceneId));
	}

	/**
	 * Id -1 and subtype 4 with a config of id -1; GameScene.runCloseAction and onSceneClosed use
	 * it to go back.
	 */
	public static SceneRequest createBackRequest() {
		return new SceneRequest(-1, 4);
	}

	@Override
	public void apply(GameApp eng) {
		eng.openScene(getId(), getFlags(), getSubtype(), getConfig());
	}

}
