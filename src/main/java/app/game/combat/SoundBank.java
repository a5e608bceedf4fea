/*
 * Holds the channel indices of a level's clips for other code to play. Every index starts at -1;
 * prepare runs the base preparation and then fills each field through load, which finds the
 * channel unit for the group and registers the clip there by name. Code that reads a field before
 * prepare has run sees -1. The inherited grade field receives the tune's index.
 */
package app.game.combat;

import app.units.SoundChannel;
import app.units.UnitBase;
import game.LevelView;

/**
 * The sounds of a running level. prepare loads each clip from /Audio/ into the channel unit that
 * plays it and keeps the unit's index of the clip in the matching field: one-shot and looped 3-D
 * effects in unit 2, the level's tune and the outcome jingles in unit 3. A clip that cannot be
 * loaded, or a channel without that unit, leaves -1.
 */
public class SoundBank extends LevelView {
    /** Channel unit of the positional effects. */
    private static final int EFFECTS = 2;
    /** Channel unit of the tune and the outcome jingles. */
    private static final int TUNES = 3;

    /**
     * The outcome jingles, as indices in the TUNES unit.
     */
    public int completeSound = -1;
    public int failSound = -1;
    /**
     * One-shot and looped effects, as indices in the EFFECTS unit, each loaded from the clip named
     * after it.
     */
    public int hitSound = -1;
    public int explosionSound = -1;
    public int laserSound = -1;
    public int cannonSound = -1;
    public int planeIdleSound = -1;
    public int bombSound = -1;
    public int muzzleShotSound = -1;
    public int missileSound = -1;
    public int enemyMissileSound = -1;
    /** Engine loops of enemies: most kinds, the zeppelin (6), the UFO (14) and the biplanes (5, 7, 18). */
    public int defaultEffect = -1;
    /**
     * Filled from EngineZeppelin, EngineUfo and EngineBiplane, while defaultEffect comes from
     * EngineProp.
     */
    public int secondaryEffect = -1;
    public int specialEffect = -1;
    public int altEffect = -1;

    public SoundBank(SoundChannel channel, LevelScene level) {
        super(channel, "/Audio/", level);
    }

    @Override
    public void prepare() {
        // The base preparation runs before any clip is registered.
        super.prepare();
        this.hitSound = load(EFFECTS, "PlayerHit");
        this.explosionSound = load(EFFECTS, "Explosion");
        this.laserSound = load(EFFECTS, "Laser");
        this.cannonSound = load(EFFECTS, "Cannon");
        this.planeIdleSound = load(EFFECTS, "PlaneIdle");
        this.bombSound = load(EFFECTS, "Bomb");
        this.muzzleShotSound = load(EFFECTS, "MuzzleShot");
        this.missileSound = load(EFFECTS, "Missile");
        this.enemyMissileSound = load(EFFECTS, "EnemyMissile");
        this.defaultEffect = load(EFFECTS, "EngineProp");
        this.secondaryEffect = load(EFFECTS, "EngineZeppelin");
        this.specialEffect = load(EFFECTS, "EngineUfo");
        this.altEffect = load(EFFECTS, "EngineBiplane");
        this.completeSound = load(TUNES, "LevelComplete");
        this.failSound = load(TUNES, "LevelFailed");
        // The level's tune; LevelScreen.scheduleBonus loops it.
        this.grade = load(TUNES, "Tune_Game");
    }

    /**
     * Loads the clip name (under /Audio/) into unit group of the channel and returns its index
     * there, or -1.
     */
    private int load(int group, String name) {
        UnitBase unit = getChannel().getUnit(group);
        // When the unit is missing the clip is not loaded at all; otherwise text entry 0 of the
        // loaded sound is registered by name, and the index that addTargetByName returns is passed
        // back.
        return unit == null ? -1 : unit.addTargetByName(loadSound(name).getText(0));
    }
}
