/*
 * Runs one combat level. After recordWorldPlayed calls setupScene, the scene holds nine fixed
 * child slots (terrain, enemy group, a kind 24 node, sea, player spawn node, missiles, bullets,
 * player, camera) plus the terrain's lights. Enemies come from path edges and layout counts; the
 * excess waits in a queue that refills the group as onUnitKilled removes units. The unit model's
 * kind picks the win rule: empty the group, kill every unit of a target subtype, or outlast a
 * countdown. onStatusChanged advances the millisecond timers, and a running transitionTimer ends
 * the level through completeLevel.
 */
package app.game.combat;

import java.util.Random;
import app.collection.EntityList;
import app.config.AppConfig;
import app.geom.Matrix4;
import app.geom.Transform;
import app.geometry.BoundingBox;
import app.draw.DrawList;
import app.draw.ListenerList;
import app.particles.LifetimeParticleSystem;
import app.render.Camera;
import app.scene3.SceneNode;
import app.units.HandleUtil;
import app.units.MoveOrder;
import app.units.SoundChannel;
import app.units.UnitHandle;
import app.util.DestroyUtil;
import app.util.ObjectFactory;
import app.vecmath.Vector3;
import game.CounterWrapper;
import game.GameStatsReporter;
import game.LevelScreen;
import game.LevelView;
import game.LightUtils;
import game.ProgressTracker;
import gui.element.Texture;

public final class LevelScene extends LevelScreen {

	/**
	 * Static, so every LevelScene shares it; setupScene stores the player in its only element and
	 * getUnitSlots returns the array itself.
	 */
	private static SceneNode[] unitSlots = new SceneNode[1];

	/**
	 * Set through setSpriteTable; the three sprite getters read it directly, so it must be set
	 * before they are called.
	 */
	private static Texture[] spriteTable;

	/**
	 * Remaining milliseconds for kind 3 levels, -1 when the level has no time limit; reaching 0
	 * completes the level.
	 */
	private int countdown;

	/**
	 * Spawned enemies beyond the reserve count, in spawn order; onUnitKilled moves the head into
	 * the group slot.
	 */
	private EntityList waitingList;

	/**
	 * Killed units, kept so onDestroy can destroy them after they leave the scene.
	 */
	private EntityList firedList;

	/**
	 * Sum of build times of every spawned enemy, placed or queued; the kind 0 score base.
	 */
	private int totalValue;

	/**
	 * Spawned units matching the target subtype for kinds 1, 2 and 4; onUnitKilled counts it down
	 * and those levels complete at zero.
	 */
	private int hitCount;

	/**
	 * Score bar values set by updateScoreScale and read by onScoresReady: a third of the base, the
	 * base itself, and a time limit in milliseconds.
	 */
	private int barUnit;

	private int barTotal;

	private int barLimit;

	/**
	 * Set true at the start of each onStatusChanged and cleared by tickWave after more than three
	 * calls in that frame.
	 */
	boolean waveActive;

	int waveTick;

	private EntityList bulletPool;

	private EntityList missilePool;

	/**
	 * Cycles 0 through 9, advancing once per onStatusChanged.
	 */
	protected int frameCounter;

	private Terrain terrain;

	private Escort player;

	/**
	 * Scratch matrix and Euler angles reused every frame for the camera transform.
	 */
	private final Matrix4 transform = new Matrix4();

	private final float[] angles = new float[3];

	/**
	 * Target subtype for kind 2 levels, else -1; secondaryTarget holds it for kind 4 levels.
	 */
	private int lockedTarget;

	private int secondaryTarget;

	/**
	 * 1 once setupScene runs, 2 after the player fails, 3 after completion.
	 */
	private int stateCode;

	private int phase;

	int lives;

	/**
	 * Milliseconds left of the window started by startBonusTimer, counted down to 0 in
	 * onStatusChanged.
	 */
	private int shieldTime;

	public int lifeTimer;

	/**
	 * Nonzero while the level is ending; onUnitKilled ignores kills and onPlayerDown skips its
	 * fail branch while it is set.
	 */
	public int transitionTimer;

	boolean paused;

	/**
	 * Milliseconds of freeze after the player is hit, starting at 1000.
	 */
	int freezeTime;

	private WeaponPool skillA;

	private WeaponPool skillB;

	private WeaponPool skillC;

	private int skillBCount;

	private int skillCCount;

	private int respawnCount;

	/**
	 * Shared scratch vector for spawnGroup, buildWaveLayout and onStatusChanged; its contents do
	 * not survive between those calls.
	 */
	private final Vector3 scratchVector;

	/**
	 * One reusable sound command, reconfigured before each play call.
	 */
	private final MoveOrder effectBuilder;

	/**
	 * Listener handle for the idle sound; scheduleBonus starts that sound only while it has no
	 * target.
	 */
	private final UnitHandle tapInput;

	private Random random;

	/**
	 * The player, terrain, unit lists and pools stay null until recordWorldPlayed runs setupScene,
	 * so callbacks that touch the player need that call first.
	 */
	public LevelScene(final BattleLevel level, final Unit unit, final ProgressTracker progress, final String levelId, final AppConfig config) {
		super(level, 0, unit, progress, levelId, new AttributeData(config, 0), null);
		this.lockedTarget = -1;
		this.secondaryTarget = -1;
		this.stateCode = 0;
		this.phase = 0;
		this.lives = 0;
		this.shieldTime = 0;
		this.lifeTimer = 9000;
		this.transitionTimer = 0;
		this.paused = false;
		this.freezeTime = 0;
		this.skillA = null;
		this.skillB = null;
		this.skillC = null;
		this.skillBCount = 0;
		this.skillCCount = 0;
		this.respawnCount = 0;
		this.scratchVector = new Vector3();
		this.effectBuilder = new MoveOrder();
		this.tapInput = new UnitHandle();
		this.setBits(2, 4);
		// Nine slots, growing past them for the terrain's lights and the scene editor's edit group.
		this.setLayer(9, true);
		this.random = MathUtil.newRandom();
		this.resetLevel();
		this.setBits(2, 32768);
		this.setBits(4, 4);
	}

	/**
	 * Restores counters and timers to their starting values, clears depth and camera, and records
	 * any missing HUD counters; spawned units and pools are left alone.
	 */
	private void resetLevel() {
		this.lockedTarget = -1;
		this.secondaryTarget = -1;
		this.lives = 0;
		this.shieldTime = 0;
		this.lifeTimer = 9000;
		this.transitionTimer = 0;
		this.paused = false;
		this.countdown = -1;
		this.freezeTime = 0;
		this.setDepth(0);
		this.setCamera(null);
		this.loadHudElements();
	}

	/**
	 * Divides by the build time of listener 20006 instance 1, which must be nonzero. Kind 0:
	 * totalValue 300 and build time 50 give a limit of 300*10/50 = 60, so barUnit 100, barTotal
	 * 300, barLimit 60000. Kinds 1, 2 and 4 use the target's build time times hitCount with
	 * factors 16, 20 and 20; kind 3 zeroes everything.
	 */
	private void updateScoreScale() {
		final Unit unit = getLevelData();
		final ObjectFactory factory = getScene();
		final TargetType playerType = (TargetType) factory.getListeners().lookup(20006, 1);
		int denominator = playerType.getBuildTime();
		int scoreBase;
		int scaledLimit;

		switch (unit.model.kind) {
		case 0:
			scoreBase = totalValue;
			scaledLimit = scoreBase * 10 / denominator;
			break;
		case 1:
			final TargetType blushType = (TargetType) factory.getListeners().lookup(20006, unit.model.targetId);
			scoreBase = blushType.getBuildTime() * hitCount;
			scaledLimit = scoreBase * 16 / denominator;
			break;
		// Kind 2 falls through to share kind 4's factor of 20.
		case 2:

		case 4:
			final TargetType blushType2 = (TargetType) factory.getListeners().lookup(20006, unit.model.targetId);
			scoreBase = blushType2.getBuildTime() * hitCount;
			scaledLimit = scoreBase * 20 / denominator;
			break;
		case 3:
			scaledLimit = 0;
			scoreBase = 0;
			break;
		default:
			scoreBase = totalValue;
			scaledLimit = scoreBase * 10 / denominator;
			break;
		}
		this.barUnit = scoreBase / 3;
		this.barTotal = scoreBase;
		// A negative limit is clamped to 0 before scaling to milliseconds.
		this.barLimit = Math.max(0, scaledLimit) * 1000;
	}

	/**
	 * Called once per spawned unit, placed or queued, so updateScoreScale must run after all
	 * spawning.
	 */
	private void accumulateValue(final Fighter unit) {
		final TargetType type = unit.getConfig();
		final Upgrade upgrade = getLevelData().model;
		final int kind = upgrade.kind;
		if ((kind == 1 || kind == 2 || kind == 4) && upgrade.targetId == unit.getSubtype()) {
			++this.hitCount;
		}
		this.totalValue += type.getBuildTime();
	}

	public static void setSpriteTable(Texture[] texture) {
		spriteTable = texture;
	}

	/**
	 * Plays the complete sound when a sound bank exists, then starts the 7000 ms transition that
	 * ends in completeLevel and requests state 6, which stateName reports as completed.
	 */
	private void enterCompletedState() {
		SoundBank sounds = getGameState();
		if (sounds != null) {
			this.effectBuilder.setTarget(3, sounds.completeSound, 1.0f, 0.0f, 3000);
			sounds.play(this.effectBuilder);
		}
		this.stateCode = 3;
		this.transitionTimer = 7000;
		this.trySetState(6);
	}

	/**
	 * Builds the level in a fixed order: player and camera into slots 7 and 8, skill pools, target
	 * and countdown from the level kind, nodes for slots 2, 6 and 5 with 16 pooled bullets and 16
	 * pooled missiles, then terrain, decor and enemies, and only then updateScoreScale, because it
	 * reads the totals spawning accumulates.
	 */
	private void setupScene() {
		final BattleLevel level = (BattleLevel) getScene();
		this.player = (Escort) level.createSimpleObject(20002);
		this.player.setTarget(this);
		this.insertChild(7, this.player);
		LevelScene.unitSlots[0] = this.player;
		final Camera camera = level.getContext().getCamera();
		camera.setLayerMask(7, 192);
		this.insertChild(8, camera);
		this.setCamera(camera);
		final Unit unit = getLevelData();
		final Frame frame = unit.getInfo();
		// Skill A is always created; B and C only when the frame grants a positive count,
		// otherwise their pool stays null.
		this.skillA = new WeaponPool(this, this.player, 20020, frame.skillACount);
		if (frame.skillBCount > 0) {
			this.skillBCount = frame.skillBCount;
			this.skillB = new WeaponPool(this, this.player, 20021, frame.skillBCount);
		} else {
			this.skillB = null;
			this.skillBCount = 0;
		}
		if (frame.skillCCount > 0) {
			this.skillCCount = frame.skillCCount;
			this.skillC = new WeaponPool(this, this.player, 20024, frame.skillCCount);
		} else {
			this.skillC = null;
			this.skillCCount = 0;
		}
		this.respawnCount = frame.respawnLimit;
		final Upgrade model = unit.model;
		final int kind = model.kind;
		if (kind == 2) {
			this.lockedTarget = model.targetId;
		} else {
			this.lockedTarget = -1;
		}
		if (kind == 4) {
			this.secondaryTarget = model.targetId;
		} else {
			this.secondaryTarget = -1;
		}
		if (kind == 3) {
			// Seconds to milliseconds; 90 gives a countdown of 90000.
			this.countdown = model.seconds * 1000;
		} else {
			this.countdown = -1;
		}
		SceneNode slot24 = level.createNodeOfKind(24);
		slot24.setBits(2, 32);
		this.insertChild(2, slot24);
		final SceneNode slot16 = level.createNodeOfKind(16);
		slot16.setBits(2, 32);
		this.insertChild(6, slot16);
		this.bulletPool = new EntityList(16, 0);
		for (int i = 0; i < 16; ++i) {
			final Explosion bullet = (Explosion) level.createSimpleObject(20005);
			this.bulletPool.add(bullet);
		}
		// The variable is reused for a second kind 16 node, which becomes the missile slot 5.
		slot24 = level.createNodeOfKind(16);
		slot24.setBits(2, 32);
		this.insertChild(5, slot24);
		this.missilePool = new EntityList(16, 0);
		for (int i = 0; i < 16; ++i) {
			final Turret turret = (Turret) level.createSimpleObject(20007);
			turret.setOwner(this);
			turret.allocate(Math.max(32, 16));
			this.missilePool.add(turret);
		}
		this.stateCode = 1;
		this.terrain = unit.spawn(level);
		this.insertChild(0, this.terrain);
		this.placeDecor(unit.getPathNodes(), this.terrain);
		// Runs after the terrain is in place because spawn positions use terrain.heightAtPoint.
		this.buildWaveLayout(unit.getPathEdges(), unit.getBehavior(), this.terrain);
		this.updateScoreScale();
		final SceneNode playerSpawn = (SceneNode) level.createObject(20000, unit.info.kind);
		this.insertChild(4, playerSpawn);
		// The player's translation comes from bounds the unit computes over the new terrain.
		this.player.getMatrix().setTranslationArray(unit.computeBounds(this.terrain));
		this.insertChild(3, this.terrain.getSeaNode());
		// The terrain's lights join the scene after the fixed child slots.
		final EntityList lights = this.terrain.getDecorations();
		for (int i = 0; i < lights.size(); ++i) {
			this.appendChild((SceneNode) lights.get(i));
		}
	}

	/**
	 * Spawns count units of one type at random points, x in [0, (width-1)*25) and z likewise for
	 * height, each 50 above the surface. index runs across all groups: with limit 5 and groups of
	 * 3 and 4, the first group and two of the second join the group and the last two wait. The
	 * updated index feeds the next group.
	 */
	private int spawnGroup(final BattleLevel level, final SceneNode group, final int type, final int count, int index, final int limit) {
		if (count > 0) {
			final Vector3 position = this.scratchVector;
			for (int i = 0; i < count; ++i) {
				position.x = this.random.nextInt((this.terrain.width - 1) * 25);
				position.z = this.random.nextInt((this.terrain.height - 1) * 25);
				position.y = this.terrain.heightAtPoint(position.x, position.z) + 50.0f;
				final Fighter unit = level.createCannonSpawn(this, type, position);
				this.accumulateValue(unit);
				// units past the limit wait until an active one is killed
				if (index < limit) {
					group.addChild2(unit);
				} else {
					this.waitingList.add(unit);
				}
				++index;
			}
		}
		return index;
	}

	/**
	 * Path-edge spawns go straight into the group at their fixed points on the terrain surface;
	 * the layout's ten counts follow in a fixed type order, with at most reserve of them placed
	 * and the rest queued. The fired list gets room for every unit.
	 */
	private void buildWaveLayout(final EntityList spawns, final Layout layout, final Terrain terrain) {
		final BattleLevel level = (BattleLevel) getScene();
		// Reset here because accumulateValue increments it for each matching spawn.
		this.hitCount = 0;
		final int count = spawns.size();
		final int total = layout.count1 + layout.count2 + layout.count3 + layout.count4 + layout.count5 + layout.count6 + layout.count7 + layout.count9 + layout.count14 + layout.count18;
		final int reserve = layout.reserve;
		final int active = total - reserve;
		final int capacity = total + count;
		final SceneNode group = level.createNodeOfKind(count + reserve);
		group.setBits(2, 32);
		group.setFlag(32784);
		this.insertChild(1, group);
		final Vector3 position = this.scratchVector;
		for (int i = 0; i < count; ++i) {
			final Spawn s = (Spawn) spawns.get(i);
			position.set(s.x, terrain.heightAtPoint(s.x, s.z), s.z);
			final Fighter unit = level.createCannonSpawn(this, s.id, position);
			this.accumulateValue(unit);
			group.addChild2(unit);
		}
		this.waitingList = new EntityList(active, 0);
		this.firedList = new EntityList(capacity, capacity);
		int index = 0;
		index = this.spawnGroup(level, group, 1, layout.count1, index, reserve);
		index = this.spawnGroup(level, group, 2, layout.count2, index, reserve);
		index = this.spawnGroup(level, group, 3, layout.count3, index, reserve);
		index = this.spawnGroup(level, group, 4, layout.count4, index, reserve);
		index = this.spawnGroup(level, group, 5, layout.count5, index, reserve);
		index = this.spawnGroup(level, group, 6, layout.count6, index, reserve);
		index = this.spawnGroup(level, group, 7, layout.count7, index, reserve);
		index = this.spawnGroup(level, group, 9, layout.count9, index, reserve);
		index = this.spawnGroup(level, group, 14, layout.count14, index, reserve);
		this.spawnGroup(level, group, 18, layout.count18, index, reserve);
	}

	/**
	 * Skips decoration points whose terrain height is 0 or below, then refreshes the terrain's
	 * decorations once after all are attached.
	 */
	private void placeDecor(final EntityList decorations, final Terrain terrain) {
		final ObjectFactory factory = getScene();
		final int count = decorations.size();
		for (int i = 0; i < count; ++i) {
			final Spawn s = (Spawn) decorations.get(i);
			final float height = terrain.heightAtPoint(s.x, s.z);
			if (height > 0.0f) {
				final SceneNode node = (SceneNode) factory.createObject(s.category, s.id);
				terrain.attachToTile(s.x, height, s.z, node);
			}
		}
		terrain.updateDecorations();
	}

	/**
	 * Fires from the player's position, projectileType, matrix axis 1 and angle at the units
	 * currently in slot 1; returns false without firing when the pool is not ready.
	 */
	private boolean canUseSkill(final WeaponPool pool, final float f) {
		if (pool.isReady()) {
			return pool.fire(this.player.getPosition(), this.player.projectileType, this.player.getMatrix().getAxis(1), this.player.getAngle(), (SceneNode[]) this.getChildAt(1).getChildList().toArray());
		}
		return false;
	}

	public static Texture getSprite(int id) {
		return spriteTable[id];
	}

	public static Texture[] getSprites() {
		return spriteTable;
	}

	public static int getSpriteCount() {
		return spriteTable.length;
	}

	protected final AttributeData getHud() {
		return (AttributeData) getSaveStore();
	}

	public final int getTimeLimit() {
		return this.countdown;
	}

	protected final Terrain getTerrain() {
		return this.terrain;
	}

	@Override
	protected void onStateChanged(int state) {
		super.onStateChanged(state);
		if (this.player.isShielded()) {
			this.onAlert();
		}

	}

	/**
	 * With waveTick reset to 0 each frame, the fourth call in a frame sets waveActive false.
	 */
	void tickWave() {
		++waveTick;
		if (waveTick > 3) {
			this.waveActive = false;
		}
	}

	@Override
	protected void recordWorldPlayed() {
		// Setup runs here, after the parent's handling and an update of tapInput.
		super.recordWorldPlayed();
		this.tapInput.update();
		this.setupScene();
	}

	/**
	 * Records one counter per (type, instance) key in the render target list, skipping keys
	 * already recorded and keys whose lookup returns null, so repeated calls add no duplicates.
	 */
	protected void loadHudElements() {
		ListenerList listeners = this.getScene().getListeners();
		DrawList list = getCurrentNode().buildRenderTarget(listeners, this.getConfig());
		int n = list.size();
		GameStatsReporter counts = this.getHud();
		int typeId;
		int instanceId;
		for (int i = 0; i < n; ++i) {
			typeId = list.getKeyA(i);
			instanceId = list.getKeyB(i);
			if (counts.findResult(typeId, instanceId) == null) {
				TargetType options = (TargetType) listeners.lookup(typeId, instanceId);
				if (options != null) {
					counts.recordResult(new CounterWrapper(options));
				}
			}
		}

	}

	@Override
	protected BoundingBox applyFilter(BoundingBox bounds, BoundingBox target) {
		target.copyFrom(this.terrain.getShape());
		target.includeBox(this.getChildAt(3).getShape());
		return target;
	}

	@Override
	protected void showResult(LevelView view, DrawList list) {
		super.showResult(view, list);
		this.tapInput.update();
	}

	/**
	 * Starts a 2000 ms window and moves to phase 1; onStatusChanged counts shieldTime back to 0
	 * but leaves phase unchanged.
	 */
	protected void startBonusTimer() {
		this.shieldTime = 2000;
		this.phase = 1;
	}

	/**
	 * 22500 is 150 squared, matching the 150 range passed to addParticleStream. Within it, a
	 * handle without a target gets a new sound command with itself as listener, and a handle with
	 * a valid target has that slot played at once; farther away only handle.update runs.
	 */
	protected void drawSpriteEffect(UnitHandle handle, int effectId, float dx, float dy, float dz) {
		float distSq = dx * dx + dy * dy + dz * dz;
		if (distSq < 22500.0f) {
			SoundBank sounds = this.getGameState();
			if (sounds != null) {
				if (!handle.hasTarget()) {
					this.effectBuilder.setTargetRepeat(2, effectId, 500, true);
					this.effectBuilder.setListener(handle);
					this.addParticleStream(this.effectBuilder, dx, dy, dz, 150.0f);
					sounds.play(this.effectBuilder);
				} else {
					final int target = handle.getTarget();
					if (HandleUtil.isValid(target)) {
						this.effectBuilder.setSlotDefault(2, target, handle);
						this.addParticleStream(this.effectBuilder, dx, dy, dz, 150.0f);
						sounds.playNow(this.effectBuilder);
					}
				}
			}
		} else {
			handle.update();
		}
	}

	protected final void playEffect(int effectId) {
		if (this.getGameState() != null) {
			this.effectBuilder.setTargetRepeat(2, effectId, 1000, false);
			this.getGameState().play(this.effectBuilder);
		}
	}

	/**
	 * Takes the last pooled bullet and does nothing when the pool is empty. Kind 0 plays the
	 * explosion sound within 250 units (62500 is 250 squared), kind 2 the laser or cannon sound,
	 * chosen by mirrored, within 200 units (40000); other kinds stay silent.
	 */
	public void fireBullet(Vector3 position, int kind, float power, boolean mirrored) {
		int count = this.bulletPool.size();
		if (count > 0) {
			Explosion bullet = (Explosion) this.bulletPool.remove(count - 1);
			if (this.getChildAt(6).addChild2(bullet) != -1) {
				SoundBank sounds = this.getGameState();
				bullet.initBurst(position, kind, power);
				// The pooled vector is released with releaseOne on this same path.
				Vector3 delta = Vector3.obtain();
				delta.setDifference(position, this.getPlayer().getPosition());
				float distSq = delta.lengthSquared();
				if (kind == 0) {
					if (distSq < 62500.0f && sounds != null) {
						this.effectBuilder.setTargetRepeat(2, sounds.explosionSound, 1500, false);
						this.addParticleStream(this.effectBuilder, delta.x, delta.y, delta.z, 250.0f);
						sounds.play(this.effectBuilder);
					}
				} else if (kind == 2 && distSq < 40000.0f && sounds != null) {
					this.effectBuilder.setTargetRepeat(2, mirrored ? sounds.laserSound : sounds.cannonSound, 500, false);
					this.addParticleStream(this.effectBuilder, delta.x, delta.y, delta.z, 200.0f);
					sounds.play(this.effectBuilder);
				}
				Vector3.releaseOne();
			}
		}
	}

	@Override
	protected void applyBounds(BoundingBox bounds) {
		super.applyBounds(bounds);
		SceneNode node = this.getChildAt(1);
		SceneNode branch = this.getChildAt(2);
		SceneNode child = this.getChildAt(5);
		SceneNode child2 = this.getChildAt(6);
		if (node.hasFlag(2, 1)) {
			node.setShape(bounds);
		}
		if (branch.hasFlag(2, 1)) {
			branch.setShape(bounds);
		}
		if (child.hasFlag(2, 1)) {
			child.setShape(bounds);
		}
		if (child2.hasFlag(2, 1)) {
			child2.setShape(bounds);
		}
	}

	/**
	 * Moves the last pooled missile into slot 5 and returns it; returns null when the pool is
	 * empty or addChild2 returns -1.
	 */
	protected Turret takeMissile() {
		int n = this.missilePool.size();
		if (n > 0) {
			Turret missile = (Turret) this.missilePool.remove(n - 1);
			if (this.getChildAt(5).addChild2(missile) != -1) {
				return missile;
			}
		}
		return null;
	}

	/**
	 * Returns a bullet from slot 6 to the pool that fireBullet draws from.
	 */
	public void addBullet(Explosion bullet) {
		this.getChildAt(6).removeChild(bullet);
		this.bulletPool.add(bullet);
	}

	public void addMissile(LifetimeParticleSystem missile) {
		this.getChildAt(5).removeChild(missile);
		this.missilePool.add(missile);
	}

	@Override
	public void scheduleBonus() {
		super.scheduleBonus();
		if (!this.tapInput.hasTarget()) {
			SoundBank sounds = this.getGameState();
			if (sounds != null) {
				this.effectBuilder.setTargetAndListener(2, sounds.planeIdleSound, 1.0f, 0.0f, 2500, true, this.tapInput);
				sounds.play(this.effectBuilder);
			}
		}
	}

	public void onUnitKilled(Fighter unit) {
		// Kills are ignored once the level is ending, so completion cannot start twice.
		if (this.transitionTimer != 0) {
			return;
		}
		final SceneNode group = unit.getRootScene();
		final SceneNode slot = group.getChildAt(1);
		final int playerId = unit.getSubtype();
		Fighter nextUnit = null;
		boolean shouldComplete = true;
		// An inverted unit never pulls a replacement; otherwise the oldest queued unit takes the
		// dead unit's place in slot 1 of its root scene, or null is passed when none waits.
		if (!unit.inverted && this.waitingList.size() > 0) {
			nextUnit = (Fighter) this.waitingList.get(0);
			this.waitingList.remove(0);
		}
		slot.replaceChild(unit, nextUnit);
		this.firedList.add(unit);
		// Adds the unit's build time to score 0.
		this.addScore(0, unit.getConfig().getBuildTime());
		app.log.Diagnostics.emit("LevelScene", "onUnitKilled", "killed " + TargetType.typeNames[unit.getSubtype()] + ", score " + this.getScore(0));
		final Upgrade model = this.getLevelData().model;
		// Kind 0 completes once the slot has no children, kinds 1, 2 and 4 once every
		// target-subtype unit has died, and other kinds, including timed kind 3, never complete
		// from a kill.
		switch (model.kind) {
		case 0: {
			shouldComplete = (slot.getChildCount() == 0);
			break;
		}
		case 1:

		case 4:

		case 2: {
			if (playerId == model.targetId) {
				--this.hitCount;
			}
			shouldComplete = (this.hitCount == 0);
			break;
		}
		default: {
			shouldComplete = false;
			break;
		}
		}
		// The HUD counter recorded by loadHudElements, if one exists, counts this kill.
		final CounterWrapper w = this.getSaveStore().findResult(unit.getType(), playerId);
		if (w != null) {
			w.increment();
		}
		if (shouldComplete) {
			this.enterCompletedState();
		}
	}

	/**
	 * Every hit starts a 1000 ms freeze and plays the hit sound; the level fails only in state 2
	 * with no player range left and no transition running, then starts the 7000 ms transition to
	 * state 5.
	 */
	public void onPlayerDown(int playerId) {
		this.freezeTime = 1000;
		SoundBank sounds = this.getGameState();
		if (sounds != null) {
			this.effectBuilder.setTargetRepeat(2, sounds.hitSound, 1000, false);
			sounds.play(this.effectBuilder);
		}
		if (this.getState() == 2 && this.player.getRange() <= 0) {
			this.stateCode = 2;
			if (this.transitionTimer == 0) {
				if (sounds != null) {
					this.effectBuilder.setTarget(3, sounds.failSound, 1.0f, 0.0f, 3000);
					sounds.play(this.effectBuilder);
				}
				this.transitionTimer = 7000;
				this.trySetState(5);
			}
		}
	}

	public void onAlert() {
	}

	@Override
	protected void onScoresReady(int[] scores) {
		super.onScoresReady(scores);
		// Range 20 with barUnit 100 gives 100. scores[2] scales barTotal by elapsed over barLimit,
		// e.g. 30000 of 60000 with total 300 gives 150; it is 0 once elapsed reaches the limit,
		// which also avoids dividing by a limit of 0.
		scores[1] = this.player.getRange() * this.barUnit / 20;
		long elapsed = this.getElapsedTime();
		int limit = this.barLimit;
		scores[2] = (elapsed < limit) ? ((int) (elapsed * this.barTotal / limit)) : 0;
	}

	@Override
	protected SoundBank createView(SoundChannel channel) {
		return new SoundBank(channel, this);
	}

	@Override
	public void destroy() {
		// Units in slot 2 are deactivated before the parent tears the scene down.
		UnitBase.deactivateAll(this.getChildAt(2).getChildList());
		super.destroy();
	}

	/**
	 * The remaining count drops only after a successful fire; skill B works the same way, while
	 * skill A counts uses in the HUD instead.
	 */
	public boolean tryFireSkillC() {
		if (canUseSkill(this.skillC, -0.3f)) {
			SoundBank sounds = this.getGameState();
			if (sounds != null) {
				playEffect(sounds.bombSound);
			}
			--this.skillCCount;
			return true;
		}
		return false;
	}

	/**
	 * Allowed only in state 2 while the player is unshielded; each repair uses up one respawn.
	 */
	public boolean tryRepair() {
		if (this.getState() == 2 && !this.player.isShielded()) {
			this.player.activateShield();
			--this.respawnCount;
			return true;
		}
		return false;
	}

	public boolean trySkillA() {
		if (canUseSkill(this.skillA, 0.0f)) {
			getHud().incrementCount();
			SoundBank sounds = this.getGameState();
			if (sounds != null) {
				playEffect(sounds.muzzleShotSound);
			}
			return true;
		}
		return false;
	}

	public boolean trySkillB() {
		if (canUseSkill(this.skillB, -0.5f)) {
			SoundBank sounds = this.getGameState();
			if (sounds != null) {
				playEffect(sounds.missileSound);
			}
			--this.skillBCount;
			return true;
		}
		return false;
	}

	/**
	 * Rotates a pooled copy of the offset, then applies lighting to the command with the player's
	 * heading; the vector goes back to the pool before returning.
	 */
	protected void addParticleStream(MoveOrder cmd, float x, float y, float z, float range) {
		Vector3 pos = Vector3.obtain();
		pos.set(x, y, z);
		VectorRotator.rotateClockwise(pos);
		LightUtils.applyLighting(cmd, pos.x, pos.y, pos.z, range, this.getPlayer().getHeading(), false);
		Vector3.releaseOne();
	}

	/**
	 * Milliseconds to seconds, e.g. 250 gives 0.25.
	 */
	float getFreezeSeconds() {
		return (this.freezeTime == 0) ? 0.0f : (this.freezeTime / 1000.0f);
	}

	public final int getLockedTarget() {
		return this.lockedTarget;
	}

	@Override
	public int getScoreCount() {
		return 3;
	}

	public final Unit getLevelData() {
		return (Unit) this.getCurrentNode();
	}

	public final int getStateCode() {
		return this.stateCode;
	}

	protected final SoundBank getGameState() {
		return (SoundBank) getView();
	}

	public final int getShieldTime() {
		return this.shieldTime;
	}

	public final int getPhase() {
		return this.phase;
	}

	@Override
	protected String stateName(int state) {
		switch (state) {
		case 5: {
			return "STATE_LEVEL_FAILED";
		}
		case 6: {
			return "STATE_LEVEL_COMPLETED";
		}
		default: {
			return super.stateName(state);
		}
		}
	}

	public final Escort getPlayer() {
		return this.player;
	}

	@Override
	protected void onDestroy() {
		// Destroys the skill pools that were created, then queued, killed and pooled units;
		// waitingList and firedList exist only after setupScene.
		super.onDestroy();
		if (this.skillA != null) {
			this.skillA.destroyAll();
		}
		if (this.skillB != null) {
			this.skillB.destroyAll();
		}
		if (this.skillC != null) {
			this.skillC.destroyAll();
		}
		DestroyUtil.destroyAll(this.waitingList);
		DestroyUtil.destroyAll(this.firedList);
		if (this.missilePool != null) {
			DestroyUtil.destroyAll(this.missilePool);
		}
		if (this.bulletPool != null) {
			DestroyUtil.destroyAll(this.bulletPool);
		}
	}

	SceneNode[] getUnitSlots() {
		return unitSlots;
	}

	@Override
	protected void onStatusChanged(int deltaTime) {
		super.onStatusChanged(deltaTime);
		this.waveActive = true;
		this.waveTick = 0;
		this.player.updateMotion(deltaTime);
		this.getCamera().computeTransformTo(this, this.transform);
		this.transform.getEulerAngles(this.angles);
		// 1.5707964f is pi/2, added here and again in the sort, so the tile sort receives the
		// camera yaw plus pi.
		final float yaw = this.angles[1] + 1.5707964f;
		this.transform.getTranslationVec(this.scratchVector);
		final Transform matrix = this.getChildAt(4).prepareMatrix();
		matrix.setTranslation(this.scratchVector.x, this.scratchVector.y, this.scratchVector.z);
		this.terrain.sortTilesByDistance(this.scratchVector.x, this.scratchVector.z, yaw + 1.5707964f);
		// The scratch vector now probes twice projectileType ahead of the camera position; a
		// blocked probe fades the player.
		this.scratchVector.addScaled(this.player.projectileType, 2.0f);
		if (this.terrain.isBlocked(this.scratchVector.x, this.scratchVector.y, this.scratchVector.z)) {
			this.player.applyFade(deltaTime);
		}
		Fighter.advanceWobble(deltaTime);
		if (this.freezeTime > 0) {
			this.freezeTime -= deltaTime;
			if (this.freezeTime < 0) {
				this.freezeTime = 0;
			}
		}
		// A countdown of -1 means no limit; outside the failed state it completes the level on
		// reaching 0 and is held at 0 so this happens once.
		if (this.getState() != 5 && this.countdown != -1 && this.countdown > 0) {
			this.countdown -= deltaTime;
			if (this.countdown <= 0) {
				this.countdown = 0;
				this.enterCompletedState();
			}
		}
		if (this.shieldTime > 0) {
			this.shieldTime -= deltaTime;
			if (this.shieldTime < 0) {
				this.shieldTime = 0;
			}
		}
		if (this.lifeTimer > 0) {
			this.lifeTimer -= deltaTime;
			if (this.lifeTimer < 0) {
				this.lifeTimer = 0;
			}
		}
		// Only decremented while positive, so completeLevel runs once; 7000 at 16 ms per frame
		// ends after 438 frames.
		if (this.transitionTimer > 0) {
			this.transitionTimer -= deltaTime;
			if (this.transitionTimer <= 0) {
				this.completeLevel();
			}
		}
		// Wraps after 9, giving ten values.
		if (this.frameCounter == 9) {
			this.frameCounter = 0;
		} else {
			++this.frameCounter;
		}
	}

	public final int getRespawnCount() {
		return this.respawnCount;
	}

	public final int getSkillCCount() {
		return this.skillCCount;
	}

	public final int getSkillBCount() {
		return this.skillBCount;
	}
}
