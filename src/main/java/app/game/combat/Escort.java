/*
 * Moves a unit over the level terrain and points a camera trail behind it. On each updateMotion
 * tick it advances the heading by velocityX and builds a velocity in projectileType from a forward
 * push, a steering term and a height-dependent lift. It damps horizontal motion when a point 20
 * velocities ahead is off the terrain or underground, and it moves only if the next position stays
 * on the terrain. It then places child node 0 from the current angle and calls renderTrail, which
 * turns a fixed offset by the heading and passes it to LevelScreen.buildTween. activateShield
 * starts the shieldTicks countdown, which strengthens the push and alerts the level when it
 * expires.
 */
package app.game.combat;

import app.geom.BaseTransform;
import app.geom.Matrix4;
import app.geom.Transform;
import app.render.Camera;
import app.render.Mesh;
import app.render.MorphMesh;
import app.render.RenderPipeline;
import app.render.state.AttributeSet;
import app.scene3.SceneNode;
import app.vecmath.Vector3;
import game.LevelScreen;

public class Escort extends BaseUnit {

  /**
   * The six static vectors are scratch space shared by every Escort; updateMotion and renderTrail
   * overwrite them on each call, so nothing stored in them lasts between calls.
   */
  private static final Vector3 lift = new Vector3();
  private static final Vector3 forward = new Vector3();
  private static final Vector3 side = new Vector3();
  private static final Vector3 probe = new Vector3();
  private static final Vector3 next = new Vector3();
  private static final Vector3 offset = new Vector3();
  private boolean dead;
  private float velocityX;
  private float turnRate;
  private float angle;
  /**
   * Length of the velocity after the last move that stayed on the terrain; updateMotion uses it to
   * shrink the forward push as speed builds up.
   */
  private float lastDepth = 0;
  /**
   * Shield countdown in the same units as the i given to updateMotion; 0 means no shield.
   */
  private int shieldTicks = 0;
  private final Vector3 position = new Vector3();
  private Vector3 trail = new Vector3();
  private final Vector3 up = new Vector3(Vector3.UNIT_Y);
  /**
   * These three stay null unless the context supports handedness, and renderTrail picks its branch
   * by testing trailTarget for null.
   */
  private Vector3 trailTarget;
  private Matrix4 trailBody;
  private Matrix4 trailBody2;

  public Escort(BattleLevel level) {
    super(level, 20002, 0);
    this.projectileType = new Vector3();
    this.range = 20;
    if (level.getContext().supportsHandedness()) {
      this.trailTarget = new Vector3();
      this.trailBody = new Matrix4();
      this.trailBody2 = new Matrix4();
    }
    attachTarget(buildSprite(level.getPipeline()));
    setBits(2, 128);
  }

  private static MorphMesh buildSprite(RenderPipeline pipeline) {
    MorphMesh mesh = pipeline.createMeshFrom(Mesh.createSphereDefaultRings(pipeline, 0.125f, 8, 0, false, false, 0.0f));
    AttributeSet attributes = (AttributeSet) mesh.getAttributeSet(0);


    mesh.setColorAt(1, -256);
    attributes.getState().setEnabled(false);

    mesh.finish();

    return mesh;
  }

  private void renderTrail(LevelScene level) {
    Camera camera = level.getCamera();
    // The offset is (10, angle * 2, 0) turned around Y by the heading, so angle sets its height;
    // in the handedness branch it is also passed through trailBody and trailBody2 to derive trail,
    // up and trailTarget.
    Vector3 offset = Escort.offset;
    offset.x = 10.0f;
    offset.y = this.angle * 2.0f;
    offset.z = 0.0f;
    float heading = this.getMatrix().getAxis(1);
    if (this.trailTarget != null) {
      level.getView().lookAt(this.trail, this.up, this.trailTarget);
      BaseTransform trailBody2 = this.trailBody2;
      Vector3 zero = Vector3.ZERO;
      trailBody2.setThreeVecsReset(zero, this.trail, this.up);
      VectorRotator.rotateCounterClockwise(this.trailTarget);
      Vector3 trailTarget = this.trailTarget;
      trailTarget.setRotatedAroundY(trailTarget, heading);
      this.trail.copyFrom(offset);
      Vector3 trail = this.trail;
      trail.setRotatedAroundY(trail, heading);
      Matrix4 trailBody = this.trailBody;
      trailBody.reset();
      trailBody.setThreeVecs(zero, this.trail, Vector3.UNIT_Y);
      trailBody.applyAnimation(0, this.trailBody2);
      trailBody.getAxes(null, this.up, this.trail, 0, true);
      this.trail.negate();
    } else {
      this.trail.copyFrom(offset);
      Vector3 trail = this.trail;
      trail.setRotatedAroundY(trail, heading);
    }
    // trailTarget is null here when the handedness matrices were never created.
    LevelScreen.buildTween(camera, this.getPosition(), this.trail, this.up, this.trailTarget, level.getFreezeSeconds());
  }

  @Override
  public final void fire(int damage, Vector3 direction) {
    // The value drops only while it is positive and is clamped at 0: 20 with damage 7 becomes 13,
    // and 5 with damage 7 becomes 0; the target is then told the new value.
    int remaining = this.range;
    if (remaining > 0) {
      if ((this.range = remaining - damage) < 0) {
        this.range = 0;
      }
      app.log.Diagnostics.emit("Escort", "fire", "player hit, health " + this.range);
      this.getTarget().onPlayerDown(this.range);
    }
  }

  @Override
  public final boolean update(float dt) {
    // Reports false once dead or when dt reaches 6.25.
    return !this.dead && dt < 6.25;
  }

  public final void activateShield() {
    // Starts a countdown only when none is running, so calling again while shielded does not
    // extend it.
    if (this.shieldTicks == 0) {
      this.shieldTicks = 10000;
    }
  }

  public final boolean isShielded() {
    return this.shieldTicks > 0;
  }

  public final void applyFade(int i) {
    this.projectileType.scale(MathUtil.powerScale(0.9f, i));
  }

  public final Vector3 getPosition() {
    return this.position;
  }

  public final float getAngle() {
    return this.angle;
  }

  public final float getHeading() {
    return this.getMatrix().getAxis(1);
  }

  public void setVelocity(float velocity, float angle) {
    this.setVelocityX(velocity);
    this.setAngle(angle);
  }

  public void setVelocityX(float velocity) {
    this.velocityX = velocity;
  }

  public void setTurnRate(float rate) {
    this.turnRate = rate;
  }

  public void setAngle(float angle) {
    this.angle = angle;
  }

  final void updateMotion(int i) {
    float factor = MathUtil.indexToFactor(i);
    LevelScene level = this.getTarget();
    if (!this.dead) {
      // The shield counts down by i; on the step it runs out it is reset to 0 and the level is
      // alerted once.
      if (this.shieldTicks > 0) {
        this.shieldTicks -= i;
        if (this.shieldTicks <= 0) {
          this.shieldTicks = 0;
          level.onAlert();
        }
      }

      Transform transform = this.prepareMatrix();
      // Java's % keeps the sign of the left operand, so the heading stays between -2π and 2π
      // rather than being folded into 0..2π.
      float heading = (transform.getAxis(1) + this.velocityX * 0.1f * factor) % 6.2831855f;
      transform.setFloatAt(1, heading);
      Vector3 position = this.position;
      transform.getTranslationVec(position);
      Terrain terrain = level.getTerrain();
      float groundY = terrain.heightAtPoint(position.x, position.z);
      // Clearance is height above ground plus 2: at 3 units above ground it is 5, giving a lift of
      // 0.1 / 5 - 0.006 = 0.014 upward, while large clearances tend toward -0.006 and pull the
      // unit down.
      float clearance = position.y - groundY + 2.0f;
      float absClearance = clearance < 0.0f ? clearance * -1.0f : clearance;
      Vector3 lift = Escort.lift;
      lift.set(0.0f, 0.1f / absClearance + -0.006f, 0.0f);
      float range;
      if (this.shieldTicks > 0) {
        range = 18.0f;
      } else {
        range = 8.0f;
      }
      float speed = this.shieldTicks > 0 ? 0.16f : 0.045f;
      // The push falls off as the last speed nears range: unshielded with lastDepth 4 it is (8 -
      // 4) / 8 * 0.045 = 0.0225; the shield raises both range and speed.
      float push = (range - this.lastDepth) / range * speed;
      Vector3 forward = Escort.forward;
      double rad = heading;
      forward.set((float)Math.cos(rad) * push, 0.0f, -(float)Math.sin(rad) * push);
      Vector3 side = Escort.side;
      // side pulls the current velocity 6% of the way toward forward, and all three terms are then
      // added scaled by factor.
      side.setDifference(forward, this.projectileType);
      side.scale(0.06f);
      this.projectileType.addScaled(forward, factor);
      this.projectileType.addScaled(side, factor);
      this.projectileType.addScaled(lift, factor);
      // Look ahead along the velocity; damp horizontal motion if that point leaves the terrain or is below ground.
      Vector3 probe = Escort.probe;
      probe.copyFrom(this.projectileType);
      probe.scale(20.0f);
      probe.add(position);
      if (!terrain.isInside(probe.x, probe.z) || probe.y - terrain.heightAtPoint(probe.x, probe.z) < 0.0f) {
        float damp = MathUtil.powerScale(0.1f, i);
        Vector3 scaled = this.projectileType;
        scaled.x *= damp;
        scaled.z *= damp;
      }
      Vector3 next = Escort.next;
      next.copyFrom(position);
      next.addScaled(this.projectileType, factor);
      // The move happens only when the next point stays inside the terrain; otherwise position and
      // lastDepth keep their old values while the velocity carries into the next step.
      if (terrain.isInside(next.x, next.z)) {
        position.copyFrom(next);
        this.lastDepth = this.projectileType.length();
      }
      transform.setTranslationVec(position);
      if (this.turnRate != 0.0f) {
        // Example: turnRate 0.5 with i = 16 adds 0.008 to angle, which is held within -1..1.
        this.angle = app.math.MathUtil.clampFloat(this.angle + i / 1000.0f * this.turnRate, -1.0F, 1.0F);
      }
      SceneNode node = this.getChildAt(0);
      // Child 0 is placed at the launch offset for the current angle, moved 10 units along spin
      // and lowered by 0.2; release(2) matches the two obtain calls.
      Vector3 launch = Vector3.obtain(), spin = Vector3.obtain();
      LauncherWeapon.computeLaunchOffset(launch, spin, null, 0.0f, this.angle, 3.0f);
      launch.addScaled(spin, 10.0f);
      launch.y += -0.2f;
      node.prepareMatrix().setTranslationVec(launch);
      Vector3.release(2);
      this.markDirty();
    }
    // renderTrail runs whether or not the unit is dead.
    this.renderTrail(level);
  }
}
