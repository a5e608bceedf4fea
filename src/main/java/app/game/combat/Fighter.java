/*
 * An enemy unit driven by a small timed state machine. spawnAt sets it up from its TargetType
 * config and must come first; onStatusChanged then runs on each update to steer toward the player,
 * keep non-inverted units above the terrain, fire through its WeaponPool and spawn effects.
 * Incoming hits arrive through fire, which subtracts from range as hit points, attaches a Turret
 * tether on the first hit the unit survives, and calls despawn once a hit would bring range to
 * zero or below. projectileType serves as the velocity vector. The static scratch vectors are
 * shared by all instances, so their contents hold only within a single call.
 */
package app.game.combat;

import app.geom.Matrix4;
import app.geom.Transform;
import app.graphics.DrawContext;
import app.graphics.NodeRenderer;
import app.render.DrawPrimitiveNode;
import app.render.MorphMesh;
import app.render.ParentElement;
import app.render.Renderer3D;
import app.render.VertexBuffer;
import app.render2.RenderUtil;
import app.units.UnitHandle;
import app.vecmath.Vector3;

public class Fighter extends BaseUnit implements NodeRenderer {
   /**
    * AI state: 0 idles until the player comes near, 1 holds and lets roll decay, 2 and 3 chase the
    * player, with 3 stopping farther out and turning harder.
    */
   private int aiState;
   /**
    * Countdown in elapsed units; when it reaches 0, rollNextAction picks the next state.
    */
   private int stateTimer;
   public boolean inverted;
   private float maxRange;
   private int shotCooldown;
   private float angle;
   private static MorphMesh morphMesh;
   private static float[] animSpeeds;
   private static float[][] animOffsets;
   private static float wobbleX;
   private static float wobbleY;
   /**
    * Looked up once from the game's listeners by typeId and kind; it supplies speed, turn rate,
    * hit points, timers and firing odds.
    */
   private final TargetType config;
   private WeaponPool targeting;
   private boolean steerable;
   private boolean lateralControl;
   /**
    * sendTimer accumulates elapsed time, and syncTether runs once it reaches sendInterval.
    */
   private short sendTimer;
   private short sendInterval;
   /**
    * Heavy kinds (8, 11, 12, 16) never toggle flag 1024 in onStatusChanged.
    */
   private final boolean isHeavy;
   private final boolean isAltKind;
   private Turret tether;
   private boolean drawOverlay;
   private static float[] steerOut;
   private static final Vector3 lastPosition;
   private static final Vector3 position;
   private static final Vector3 probePos;
   private static final Vector3 gravityVel;
   private static final Vector3 heading;
   private static final Vector3 relVel;
   private static final Vector3 tmpVel;
   private static final Vector3 nextPos;
   private static final Vector3 shotPos;
   private static final Vector3 tmpDir;
   private static final float speedThreshold;
   private static final float lowSpeedThreshold;
   private static final Vector3 tmpAxis;
   private static final Vector3 tmpWorldPos;
   private static final float[] rotVec;

   Fighter(BattleLevel game, int typeId, int kind) {
      super(game, typeId, kind);
      this.aiState = 0;
      this.stateTimer = 0;
      this.maxRange = 400.0F;
      this.shotCooldown = 0;
      this.targeting = null;
      this.config = (TargetType)game.getListeners().lookup(typeId, kind);
      this.setBits(2, 128);
      this.isHeavy = kind == 8 || kind == 11 || kind == 12 || kind == 16;
      this.isAltKind = kind == 5 || kind == 7 || kind == 18;
      this.flags = (byte)random.nextInt(10);
   }

   /**
    * From idle, there is a 66 in 100 chance of staying idle; otherwise the unit switches to state
    * 2. From any other state, states 1, 2 and 3 are equally likely, each with its own config limit
    * for the random timer.
    */
   private void rollNextAction() {
      int limit;
      if (this.aiState == 0) {
         if (random.nextInt(100) <= 65) {
            return;
         }

         this.aiState = 2;
         this.stateTimer = random.nextInt(this.config.getReward()) * 33;
         return;
      } else {
         switch(random.nextInt(3)) {
         case 1:
            this.aiState = 2;
            limit = this.config.getReward();
            break;
         case 2:
            this.aiState = 3;
            limit = this.config.getBounty();
            break;
         default:
            this.aiState = 1;
            limit = this.config.getValue();
         }
      }

      // timers count in steps of 33 per frame
      this.stateTimer = limit == 0 ? 0 : random.nextInt(limit) * 33;
   }

   /**
    * forward and side are the target's position in the unit's local frame. Ahead of the unit, a
    * side value within ±1 produces no turn; behind it, the unit always turns toward the target's
    * side. When lateralControl is set, roll follows the turn scaled by 1 / frequency. Results go
    * into out[0] (turn) and out[1] (roll).
    */
   private void computeSteer(float forward, float side, float amount, float[] out) {
      float turn = 0.0F;
      float roll = 0.0F;
      if (forward > 0.0F) {
         if (side > 1.0F) {
            turn -= amount;
            if (this.lateralControl) {
               roll += amount / this.config.getFrequency();
            }
         } else if (side < -1.0F) {
            turn += amount;
            if (this.lateralControl) {
               roll -= amount / this.config.getFrequency();
            }
         }
      } else if (side > 0.0F) {
         turn -= amount;
         if (this.lateralControl) {
            roll += amount / this.config.getFrequency();
         }
      } else {
         turn += amount;
         if (this.lateralControl) {
            roll -= amount / this.config.getFrequency();
         }
      }

      out[0] = turn;
      out[1] = roll;
   }

   private void syncTether(Vector3 target) {
      // Subtracting the interval keeps any overshoot, so the next sync stays on schedule.
      this.sendTimer = (short)(this.sendTimer - this.sendInterval);
      // The next interval is proportional to the remaining range (range 7 gives a base of 1000)
      // before jitter, so a damaged unit updates its tether more often.
      this.sendInterval = (short)(int)MathUtil.jitter(this.getRange() * 1000 / 7, 0.5F);
      Transform tetherTransform = this.tether.getWorldMatrix();
      Vector3 tetherPos = tmpWorldPos;
      tetherTransform.getTranslationVec(tetherPos);
      float dx = target.x - tetherPos.x;
      float dy = target.y - tetherPos.y;
      float dz = target.z - tetherPos.z;
      if (this.inverted) {
         dy += 4.0F;
      }

      this.tether.computeDamage(dx, dy, dz);
   }

   /**
    * Kinds 5, 7 and 18 fall through to altEffect, 6 uses secondaryEffect, 14 uses specialEffect,
    * and every other kind uses defaultEffect.
    */
   private int pickAnimIndex(int kind) {
      if (kind != 5) {
         switch(kind) {
         case 6:
            return this.getTargetStats().secondaryEffect;
         case 7:
            break;
         case 8:
         case 9:
         case 10:
         case 11:
         case 12:
         case 13:
         case 15:
         case 16:
         case 17:
         default:
            return this.getTargetStats().defaultEffect;
         case 14:
            return this.getTargetStats().specialEffect;
         case 18:
            break;
         }
      }

      return this.getTargetStats().altEffect;
   }

   /**
    * Advances the shared overlay angles for all fighters; wobbleX moves at half the rate of
    * wobbleY.
    */
   protected static void advanceWobble(int elapsed) {
      float factor = MathUtil.indexToFactor(elapsed);
      wobbleX += 0.5F * factor;
      wobbleY += 1.0F * factor;
   }

   public static final void setSharedData(MorphMesh mesh, float[] speeds, float[][] offsets) {
      morphMesh = mesh;
      animSpeeds = speeds;
      animOffsets = offsets;
   }

   /**
    * The transform's axis 1 is written only for steerable units and only when the angle changed;
    * non-steerable units keep their stored angle without turning visibly.
    */
   private void setAngle(float angle) {
      this.angle = angle;
      if (this.steerable) {
         Transform transform = this.getMatrix();
         if (angle != transform.getAxis(1)) {
            transform.setFloatAt(1, angle);
         }
      }

   }

   @Override
   public void setActive(boolean active) {
      super.setActive(active);
      if (!active) {
         this.targeting.deactivateAll();
         UnitHandle.updateIfPresent(this.getPhysics());
      }

   }

   @Override
   public final void fire(int amount, Vector3 hitPos) {
      // a range of -1 ignores incoming amounts
      if (this.range == -1) {
         amount = 0;
      }

      // range acts as hit points: with range 10, a hit of 4 leaves 6, while a hit of 10 leaves 0,
      // which is not above 0, so the unit is destroyed.
      if (this.range - amount > 0) {
         LevelScene scene = this.getTarget();
         scene.fireBullet(hitPos, 1, 1.0F, false);
         this.range -= amount;
         app.log.Diagnostics.emit("Fighter", "fire", "hit " + TargetType.typeNames[this.getSubtype()] + ", " + this.range + " hit points left");
         // Only the first surviving hit takes a tether from the scene; if none is available, the
         // next hit tries again.
         if (this.tether == null) {
            this.tether = scene.takeMissile();
            if (this.tether != null) {
               Transform transform = this.getWorldMatrix();
               Vector3 worldPos = tmpWorldPos;
               transform.getTranslationVec(worldPos);
               if (this.inverted) {
                  this.tether.setStage(0);
                  // Inverted units get stage 0 and a box spanning ±20 on x and z, and from 20
                  // below to 150 above the unit's height.
                  RenderUtil.pushMatrix(this.tether, -20.0F, worldPos.y - 20.0F, -20.0F, 20.0F, worldPos.y + 150.0F, 20.0F);
               } else {
                  this.tether.setStage(1);
               }

               this.tether.getWorldMatrix().setTranslation(worldPos.x, worldPos.y, worldPos.z);
               this.syncTether(worldPos);
            }
         }
      } else {
         app.log.Diagnostics.emit("Fighter", "fire", "hit " + TargetType.typeNames[this.getSubtype()] + ", destroyed");
         this.despawn(hitPos);
      }

   }

   @Override
   public final boolean update(float distanceSquared) {
      // The test compares squared values to avoid a square root; for example, radius 5 accepts any
      // squared distance under 25.
      float radius = this.config.getRadius();
      return distanceSquared < radius * radius;
   }

   /**
    * Must run before update, setActive(false) or onDestroy, because targeting is created
    * here.
    */
   public void spawnAt(LevelScene scene, Vector3 spawnPos) {
      int kind = this.getSubtype();
      // The weapon pool is rebuilt on every spawn, with its type and count taken from the config.
      this.targeting = new WeaponPool(scene, this, this.config.getResourceId(), this.config.getWeaponCount());
      this.range = this.config.getGroup();
      this.setTarget(scene);
      Transform transform = this.getMatrix();
      transform.setTranslation(spawnPos.x, spawnPos.y, spawnPos.z);
      this.setAngle(0.0F);
      transform.setFloatAt(0, 0.0F);
      this.steerable = true;
      this.lateralControl = false;
      // Kinds 0, 8, 10, 11, 12, 13, 15, 16 and 17 are inverted; of these, only 0 and 13 stay
      // steerable, and kind 0 also gets a shorter firing range. The lateral kinds fall through to
      // default so that they also get a starting velocity of (speed, 0, 0).
      switch(kind) {
      case 0:
      case 8:
      case 10:
      case 11:
      case 12:
      case 13:
      case 15:
      case 16:
      case 17:
         this.inverted = true;
         if (kind != 0 && kind != 13) {
            this.steerable = false;
         }

         if (kind == 0) {
            this.maxRange = 190.0F;
         }
         break;
      case 3:
      case 5:
      case 7:
      case 18:
         this.lateralControl = true;
      default:
         this.projectileType = new Vector3();
         this.projectileType.set(this.config.getSpeed(), 0.0F, 0.0F);
      }

      this.setActive(true);
      // The first roll comes after 10 to 109 frames' worth of time.
      this.stateTimer = (10 + random.nextInt(100)) * 33;
   }

   public final TargetType getConfig() {
      return this.config;
   }

   public final WeaponPool getTargeting() {
      return this.targeting;
   }

   public void despawn(Vector3 lastPos) {
      this.setActive(false);
      LevelScene scene = this.getTarget();
      // Every kind except 15 spawns a type 0 bullet effect sized by the config radius; lastPos is
      // overwritten with the unit's world position.
      if (this.getSubtype() != 15) {
         this.getWorldMatrix().getTranslationVec(lastPos);
         scene.fireBullet(lastPos, 0, this.config.getRadius(), false);
      }

      scene.onUnitKilled(this);
   }

   @Override
   public void renderTo(DrawContext context, Transform parentTransform, int alpha) {
      // drawOverlay is set in onStatusChanged only when the player is within a sixth of the view
      // distance and this kind's anim speed is nonzero.
      if (this.drawOverlay) {
         Renderer3D renderer = (Renderer3D)context;
         MorphMesh mesh = morphMesh;
         VertexBuffer morphData = mesh.getMorphData();
         DrawPrimitiveNode primitive = mesh.getPrimitive(0);
         ParentElement attributes = mesh.getAttributeSet(0);
         int kind = this.getSubtype();
         float speed = animSpeeds[kind];
         float[] offsets = animOffsets[kind];
         Matrix4 buffer = UnitBase.sharedBuffer;
         renderer.setColor(-1, alpha);
         attributes.render(renderer, alpha);
         renderer.applyState(morphData);
         tmpAxis.setAll(speed);
         float[] rotation = rotVec;
         rotation[0] = 0.0F;
         // The rotation is a quarter turn about one axis, plus the shared wobble angle on the
         // third component.
         rotation[1] = 1.5707964F;
         rotation[2] = this.isAltKind ? wobbleY : wobbleX;

         // offsets holds x, y, z triples, one per drawn copy
         for(int index = 0; index < offsets.length; index += 3) {
            buffer.setFull(speed, speed, speed, rotVec, 1, offsets[index], offsets[index + 1], offsets[index + 2], 7);
            buffer.applyAnimation(1, parentTransform);
            renderer.setTransform(buffer);
            primitive.drawTo(renderer);
            // Flipping the sign after each copy makes alternate copies spin in opposite
            // directions.
            rotVec[2] = -rotVec[2];
         }
      }

   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      this.targeting.destroyAll();
   }

   @Override
   protected void onStatusChanged(int elapsed) {
      super.onStatusChanged(elapsed);
      LevelScene scene = this.getTarget();
      int kind = this.getSubtype();
      Transform transform = this.getMatrix();
      Vector3 playerPos = scene.getPlayer().getPosition();
      Vector3 pos = position;
      transform.getTranslationVec(pos);
      // Only x and z are saved; lastPosition.y keeps whatever it held before.
      lastPosition.x = pos.x;
      lastPosition.z = pos.z;
      Vector3 toPlayer = relVel;
      toPlayer.setDifference(playerPos, pos);
      Vector3 flatDir = heading;
      flatDir.x = toPlayer.x;
      flatDir.z = toPlayer.z;
      float distance = flatDir.length();
      // Within view distance, non-heavy units set flag 1024; outside it, they clear the flag.
      if (!this.isHeavy) {
         if (distance < speedThreshold) {
            this.setFlag(1024);
         } else {
            this.clearFlag(1024);
         }
      }

      this.drawOverlay = distance < lowSpeedThreshold && animSpeeds[kind] != 0.0F;
      // Kind 15 skips the AI entirely and despawns once the player is within 20 units in 3D,
      // starting the scene's bonus timer.
      if (kind == 15) {
         if (toPlayer.length() < 20.0F) {
            this.despawn(pos);
            scene.startBonusTimer();
         }

      } else {
         this.stateTimer -= elapsed;
         if (this.stateTimer <= 0) {
            this.stateTimer = 0;
            this.rollNextAction();
         }

         float factor = MathUtil.indexToFactor(elapsed);
         switch(this.aiState) {
         case 0:
            // An idle unit wakes up within 1200 units; it is set to state 2 first, so the roll
            // that follows picks among states 1, 2 and 3.
            if (distance < 1200.0F) {
               this.aiState = 2;
               this.rollNextAction();
            }
            break;
         default:
            if (this.lateralControl) {
               float roll = transform.getAxis(0);
               if (roll != 0.0F) {
                  // In state 1, lateral units level out by keeping 94% of their roll on each
                  // update.
                  transform.setFloatAt(0, roll * 0.94F);
               }
            }
            break;
         case 2:
         case 3:
            // A chase stops at 10 units in state 2 and at 20 in state 3.
            if (this.aiState == 3 && distance > 20.0F || this.aiState == 2 && distance > 10.0F) {
               float newAngle = this.angle;
               switch(kind) {
               case 0:
               case 8:
               case 10:
               case 11:
                  flatDir.y = 0.0F;
                  // Rotating by -angle puts the player into the unit's local frame, so x is
                  // forward and z is sideways for computeSteer.
                  flatDir.setRotatedAroundY(flatDir, -newAngle);
                  // In state 2 these kinds turn at a fifth of the config spread; in state 3 they
                  // turn at the full spread.
                  float slowTurn = this.aiState == 2 ? this.config.getSpread() / 5.0F : this.config.getSpread();
                  this.computeSteer(flatDir.x, flatDir.z, slowTurn * factor, steerOut);
                  newAngle = (newAngle + steerOut[0]) % 6.2831855F;
                  break;
               case 5:
               case 6:
               case 7:
               case 9:
               case 12:
               case 13:
               default:
                  flatDir.y = 0.0F;
                  flatDir.setRotatedAroundY(flatDir, -newAngle);
                  float turnRate = this.aiState == 2 ? this.config.getSpread() / 4.0F : this.config.getSpread();
                  this.computeSteer(flatDir.x, flatDir.z, turnRate * factor, steerOut);
                  float turn = steerOut[0];
                  newAngle += turn;
                  // Roll is added only while the new heading stays within ±90 degrees in the
                  // turning direction.
                  if (turn > 0.0F && newAngle < 1.5707963267948966 || turn < 0.0F && newAngle > -1.5707963267948966) {
                     transform.setFloatAt(0, transform.getAxis(0) + steerOut[1]);
                  }

                  newAngle %= 6.2831855F;
                  float speed = this.config.getSpeed();
                  if (speed > 0.0F) {
                     // The velocity follows the heading, using the same cos / -sin convention as
                     // the muzzle offset below.
                     this.projectileType.x = (float)Math.cos(newAngle) * speed;
                     this.projectileType.z = -speed * (float)Math.sin(newAngle);
                  }
                  break;
               case 1:
               case 4:
               case 14:
                  flatDir.normalize();
                  Vector3 push = tmpVel;
                  push.copyFrom(flatDir);
                  // These kinds accelerate toward the player by 0.004 per update instead of
                  // turning; when they exceed the config speed, the magnitude is reset to 0.5.
                  push.scale(0.004F);
                  this.projectileType.add(push);
                  if (this.projectileType.length() > this.config.getSpeed()) {
                     this.projectileType.normalize();
                     this.projectileType.scale(0.5F);
                  }

                  Vector3 direction = tmpDir;
                  direction.copyFrom(this.projectileType);
                  direction.y = 0.0F;
                  direction.normalize();
                  // acos of the horizontal direction against the x axis gives a heading from 0 to
                  // pi, so the sign of z is not recovered.
                  newAngle = (float)app.math.MathUtil.acos(direction.dotWith(Vector3.UNIT_X));
               }

               if (newAngle != this.angle) {
                  this.setAngle(newAngle % 6.2831855F);
               }
            }
         }

         if (!this.inverted && this.aiState != 0) {
            Terrain terrain = scene.getTerrain();
            float ground = terrain.heightAtPoint(pos.x, pos.z);
            float clearance = pos.y - ground + 2.0F;
            if (clearance < 0.0F) {
               clearance *= -1.0F;
            }

            // lift grows as the unit nears the ground
            Vector3 lift = gravityVel;
            // The lift balances when clearance is about 16.7 (0.1 / 0.006). At a clearance of 10
            // it pushes up by 0.004; at 50 it pulls down by 0.004.
            lift.set(0.0F, -0.006F + 0.1F / clearance, 0.0F);
            this.projectileType.y += lift.y * factor;
            // Vertical velocity decays toward zero at a rate of 0.95 raised by elapsed.
            this.projectileType.y *= MathUtil.powerScale(0.95F, elapsed);
            Vector3 probe = probePos;
            probe.copyFrom(pos);
            // The probe looks 10 velocity steps ahead. Leaving the terrain forces state 3 and
            // brakes horizontal motion; dipping below the ground also brakes and adds upward
            // speed.
            probe.addScaled(this.projectileType, 10.0F);
            if (!terrain.isInside(probe.x, probe.z)) {
               float damping = MathUtil.powerScale(0.4F, elapsed);
               this.aiState = 3;
               this.projectileType.x *= damping;
               this.projectileType.z *= damping;
            }

            if (probe.y - terrain.heightAtPoint(probe.x, probe.z) < 0.0F) {
               float damping = MathUtil.powerScale(0.4F, elapsed);
               this.projectileType.x *= damping;
               this.projectileType.z *= damping;
               this.projectileType.y += 0.03F * factor;
            }

            Vector3 next = nextPos;
            next.copyFrom(pos);
            next.addScaled(this.projectileType, factor);
            // The move is applied only if the next point stays inside the terrain, so the unit
            // never leaves it.
            if (terrain.isInside(next.x, next.z)) {
               pos.copyFrom(next);
            }

            // Height is capped at 250, and the unit is sent slightly downward.
            if (pos.y > 250.0F) {
               pos.y = 250.0F;
               this.projectileType.y = -0.05F * factor;
            }
         }

         // A shot needs an active wave, a chasing state, a cooldown of exactly 0, range and a
         // passing roll. With factor 1 and armor 2, rolls 0 to 2 pass, about 1 in 100.
         if (scene.waveActive && (this.aiState == 2 || this.aiState == 3) && this.shotCooldown == 0 && distance < this.maxRange && elapsed > 0 && random.nextInt(300) / factor <= this.config.getArmor()) {
            float aim = this.angle;
            flatDir.setRotatedAroundY(flatDir, -aim);
            WeaponPool weapon = this.targeting;
            int weaponType = weapon.typeId;
            // these weapon types fire regardless of facing
            if (weaponType == 20022 || weaponType == 20026 || flatDir.x > 0.0F) {
               float heightDiff = playerPos.y - pos.y;
               if (weapon.isReady()) {
                  Vector3 muzzle = shotPos;
                  muzzle.copyFrom(pos);
                  // The muzzle sits 2.4 units ahead along the heading, and 2 units higher for
                  // inverted units; heightDiff / distance gives the vertical slope.
                  muzzle.x += (float)Math.cos(aim) * 2.4F;
                  muzzle.z -= (float)Math.sin(aim) * 2.4F;
                  if (this.inverted) {
                     muzzle.y += 2.0F;
                  }

                  if (this.targeting.fire(muzzle, this.projectileType, aim, heightDiff / distance, scene.getUnitSlots())) {
                     scene.fireBullet(muzzle, 2, 1.0F, kind == 14);
                  }

                  // The wave ticks whenever the weapon was ready, whether or not the shot went
                  // out.
                  scene.tickWave();
               }
            }
         }

         this.shotCooldown += elapsed;
         // The cooldown wraps to 0 at hitPoints × 33. With hitPoints 3 and elapsed 33, it reads
         // 33, 66, then wraps, so one update in three can shoot.
         if (this.shotCooldown >= this.config.getHitPoints() * 33) {
            this.shotCooldown = 0;
         }

         if (this.tether != null) {
            this.sendTimer += elapsed;
            // Once the accumulated time reaches the interval, the tether is re-aimed at the
            // current position.
            if (this.sendTimer >= this.sendInterval) {
               this.syncTether(pos);
            }
         }

         // Writes back the position after any terrain movement, for every non-15 kind, including
         // inverted units that did not move.
         transform.setTranslation(pos.x, pos.y, pos.z);
         // flags is 0 to 9 from the constructor, which spreads effect spawns across frames.
         if (!this.inverted && scene.frameCounter == this.flags && this.getTargetStats() != null) {
            scene.drawSpriteEffect(this.getPhysics(), this.pickAnimIndex(kind), -toPlayer.x, -toPlayer.y, -toPlayer.z);
         }

      }
   }

   static {
      steerOut = new float[2];
      lastPosition = new Vector3();
      position = new Vector3();
      probePos = new Vector3();
      gravityVel = new Vector3();
      heading = new Vector3();
      relVel = new Vector3();
      tmpVel = new Vector3();
      nextPos = new Vector3();
      shotPos = new Vector3();
      tmpDir = new Vector3();
      // Both thresholds come from the terrain view distance; the overlay threshold is a sixth of
      // it.
      speedThreshold = Terrain.getViewDistance();
      lowSpeedThreshold = speedThreshold / 6.0F;
      tmpAxis = new Vector3();
      tmpWorldPos = new Vector3();
      rotVec = new float[3];
   }
}
