/*
 * In-level HUD scene that turns player input into motion for the level's player Escort and reacts
 * to level state each frame. Each control path is gated by the session's input mode. Mode 2 sensor
 * events in dispatch pass through a heading rotation and exponential smoothing. Mode 1 tilt events
 * carry either a quaternion or two axes. Mode 0 touch events map the pointer to a velocity
 * relative to the screen centre. readSensitivity caches the scales, sines and cosines those paths
 * read; it runs on each content-bounds change. onValue fades a light node by the level's timers
 * and opens a follow-up screen once the level raises its end flag.
 */
package app.levelselect;

import app.dialog.DialogPanel;
import app.draw.DrawList;
import app.event.GameEvent;
import app.game.GameContext;
import app.game.GameSettings;
import app.game.SceneDirector;
import app.game.combat.Escort;
import app.game.combat.LevelScene;
import app.geom.Matrix4;
import app.geometry.BoundingBox;
import app.geometry.Rect2D;
import app.math.MathUtil;
import app.motion.SensorEvent;
import app.quaternion.QuaternionUtil;
import app.scene.GameWorldScene;
import app.scene3.SceneNode;
import app.sensor.Accelerometer;
import app.touch.TouchEvent;
import app.ui2.LightUtil;
import app.vecmath.Vector3;
import game.LevelGroup;
import game.LevelScreen;
import input.InputEvent;
import input.Pointer;
import input.QueuedEvent;
import ui.scene.PagerView;
import ui.scene.SceneArgs;
import ui.scene.SceneBase;

public class TiltGameScene extends GameWorldScene {

   /**
    * Static scratch vector for sensor readings, shared by every instance and overwritten on each
    * event.
    */
   private static final Vector3 TMP_QUAT;
   static final DrawList CONTROL_MAP;
   /**
    * Sensitivities scaled to 0..1 by readSensitivity. sensY copies sensX unless the pitch option
    * is enabled.
    */
   private float sensX;
   private float sensY;
   /**
    * Cosine and sine of the tilt-position angle. They blend the forward and lateral readings in
    * applyTiltForce.
    */
   private float tiltCos;
   private float tiltSin;
   /**
    * Cosine and sine of the camera heading minus a quarter turn. They rotate sensor readings in
    * dispatch.
    */
   private float headingCos;
   private float headingSin;
   private SceneNode lightNode;
   /**
    * Smoothed values carried between sensor events.
    */
   private float smoothX = 0.0F;
   private float smoothY = 0.0F;
   /**
    * Scratch quaternion, filled by the accelerometer or by tilt input events.
    */
   private final float[] tiltRotation = QuaternionUtil.createIdentity();
   private final float[] tiltAngles = new float[3];


   public TiltGameScene(HudScene hud, int first, int second, SceneArgs args) {
      super(hud, first, second, args);
      this.setFlagsAt(3, 4096);
      this.setFlagsAt(3, 2097152);
      this.addPendingFlag(0);
      this.setLayer(2, SCENE_FLAGS_PRIMARY);
      this.setLayer(3, SCENE_FLAGS_SECONDARY);
      this.setZOrder(12);
      this.mergeLayer(0, CONTROL_MAP);
   }

   private LevelScene getLevelScene() {
      return (LevelScene)this.getLevel();
   }

   /**
    * Both smoothed values move toward their targets by a fraction taken from the frame delay times
    * 0.08. For example, with factor 0.08, smoothX 0 and x 1 gives 0.08. The X velocity is negated
    * smoothX scaled between 1 and 6 by sensX. The Y velocity adds 0.25 when boosted, then scales
    * between 1.5 and 4 by sensY.
    */
   private void applyTiltForce(float x, float lateral, float forward, int speedLevel, boolean boost) {
      float factor = app.game.combat.MathUtil.indexToFactor(speedLevel) * 0.08F;
      float target = forward * this.tiltCos + lateral * this.tiltSin;
      // exponential smoothing of both axes
      this.smoothX = this.smoothX + (x - this.smoothX) * factor;
      this.smoothY = this.smoothY + factor * (target - this.smoothY);
      float velocityX = -this.smoothX * MathUtil.lerp(1, 6, this.sensX);
      float offset;
      if(boost) {
         offset = 0.25F;
      } else {
         offset = 0.0F;
      }

      float velocityY = (this.smoothY + offset) * MathUtil.lerp(1.5F, 4.0F, this.sensY);
      this.getLevelScene().getPlayer().setVelocity(velocityX, velocityY);
   }

   /**
    * The quaternion becomes Euler angles through the pooled matrix in slot 1. obtain and recycle
    * must stay paired on that slot. The second angle, clamped to ±pi/2, drives the X velocity and
    * the first angle drives the Y velocity.
    */
   private void applyTiltRotation(float[] rotation, int speedLevel) {
      Matrix4 matrix = Matrix4.obtain(1);
      matrix.setQuaternion(rotation[0], rotation[1], rotation[2], rotation[3]);
      matrix.getEulerAngles(this.tiltAngles);
      float yAngle = this.tiltAngles[1];
      float xAngle = this.tiltAngles[0];
      float velocityX = MathUtil.clampFloat(yAngle, -1.5707964F, 1.5707964F) * MathUtil.lerp(0.2F, 2.0F, this.sensX);
      float velocityY = xAngle * MathUtil.lerp(2.0F, 5.0F, this.sensY);
      this.getLevelScene().getPlayer().setVelocity(velocityX, velocityY);
      Matrix4.recycle(1);
   }

   /**
    * While lifeTimer runs, alpha stays 255 above 7000 and scales down below it, so 3500 gives 127.
    * With no lifeTimer but a running transition or state 5, alpha fades from 255 at 0 to 0 at
    * 5000, so 2500 gives 127. Otherwise alpha is 0. At alpha 0 the node is hidden rather than
    * drawn transparent.
    */
   private void updateLightLevel(LevelScene level) {
      SceneNode light = this.lightNode;
      if(light != null) {
         int lifeTimer = level.lifeTimer;
         int alpha = 255;
         if(lifeTimer != 0) {
            if(lifeTimer <= 7000) {
               alpha = lifeTimer * 255 / 7000;
            }
         } else if(level.transitionTimer != 0 || level.getState() == 5 && level.transitionTimer == 0) {
            int transition = level.transitionTimer;
            if(transition < 5000) {
               alpha = (5000 - transition) * 255 / 5000;
            } else {
               alpha = 0;
            }
         } else {
            alpha = 0;
         }

         if(alpha == 0) {
            LightUtil.setNodeVisible(this, light, false);
         } else {
            LightUtil.setNodeVisible(this, light, true);
            light.setAlpha(alpha);
         }
      }
   }

   /**
    * Called only for handedness devices from onValue. Without an accelerometer the frame is
    * skipped.
    */
   private void updateAccelerometer(int delta) {
      Accelerometer accelerometer = this.getContext().getInput().getAccelerometer();
      if(accelerometer != null) {
         accelerometer.readRotation(this.tiltRotation);
         this.applyTiltRotation(this.tiltRotation, delta);
      }

   }

   private void readSensitivity() {
      GameSettings settings = this.getSession().getStorage().getSettings();
      this.sensX = settings.getScaledValue("ACCELEROMETER_SENSITIVITY", 0.0F, 1.0F);
      if(this.getSession().getConfig().getBoolean("OPTION_CONTROL_SENSITIVITY_PITCH_ENABLED")) {
         this.sensY = settings.getScaledValue("ACCELEROMETER_SENSITIVITY_PITCH", 0.0F, 1.0F);
      } else {
         this.sensY = this.sensX;
      }

      // maps the stored tilt position to an angle
      double tilt = (double)(-((float)settings.getInt("TILT_POSITION") / 4.0F * 1.5707964F + -0.7853982F));
      this.tiltCos = (float)Math.cos(tilt);
      this.tiltSin = (float)Math.sin(tilt);
      double heading = (double)(this.getContext().getCamera().getHeading() - 1.5707964F);
      this.headingCos = (float)Math.cos(heading);
      this.headingSin = (float)Math.sin(heading);
   }

   @Override
   public void setContentBounds(BoundingBox bounds) {
      super.setContentBounds(bounds);
      // Sensitivity and angles are re-read on each layout, so settings changed since the last
      // layout take effect here.
      this.readSensitivity();
   }

   @Override
   protected void onBeforeLayout() {
      super.onBeforeLayout();
      // lightNode is null until this runs, and updateLightLevel skips the fade until then.
      this.lightNode = LightUtil.createLightNode(this);
   }

   @Override
   protected void onPanelsChanged(boolean refresh) {
      super.onPanelsChanged(refresh);
      this.setPanelPair(this.getLeftPanel(), null, refresh);
   }

   /**
    * Acts only in input mode 1 and for event type 8192. Events with a rotation go through
    * applyTiltRotation. Otherwise the negated X axis sets X velocity in a 0.1..0.75 range and the
    * Y axis sets the turn rate instead of the Y velocity.
    */
   void onTiltInput(InputEvent event) {
      LevelScene level = this.getLevelScene();
      if(!level.getSession().hasMode(1)) {
         return;
      }

      if(event.type != 8192) {
         return;
      }

      if(event.getRotation(this.tiltRotation)) {
         this.applyTiltRotation(this.tiltRotation, level.getFrameDelay());
      } else {
         float axisX = -event.getAxisX();
         float axisY = event.getAxisY();
         float velocityX = axisX * MathUtil.lerp(0.1F, 0.75F, this.sensX);
         float turnRate = axisY * MathUtil.lerp(0.5F, 5.0F, this.sensY);
         Escort player = level.getPlayer();
         player.setVelocityX(velocityX);
         player.setTurnRate(turnRate);
      }
   }

   /**
    * Acts only in input mode 0 and for event types 64 and 128.
    */
   void onTouchInput(QueuedEvent event) {
      LevelScene level = this.getLevelScene();
      if(!level.getSession().hasMode(0)) {
         return;
      }

      int type = event.type;
      if(type != 64 && type != 128) {
         return;
      }

      Pointer tracker = event.getTracker();
      // The level is drawn over the whole screen the HUD lays out for.
      Rect2D area = new Rect2D();
      area.setRect(0, 0, (int)this.getGame().getScreenSize(0), (int)this.getGame().getScreenSize(1));
      int halfWidth = area.width / 2;
      int halfHeight = area.height / 2;
      float centerX = (float)halfWidth;
      // The offset from centre is divided by half the screen, giving 1 at the left edge and -1 at
      // the right. With the rect at the origin on an 800-wide screen, x 200 gives (400-200)/400 =
      // 0.5. Y works the same way.
      float velocityX = (centerX - (tracker.getX() - area.left)) / centerX;
      float centerY = (float)halfHeight;
      float velocityY = (centerY - (tracker.getY() - area.top)) / centerY;
      level.getPlayer().setVelocity(velocityX, velocityY);
   }

   @Override
   protected PagerView createMenuLayer() {
      PagerView layer = super.createMenuLayer();
      LevelScene level = (LevelScene)this.getWorldModel().getCurrentLevel();
      // The header is the HUD's selection widget for the level currently loaded.
      layer.setHeader(((HudScene)this.getGame()).obtainSelectionWidget(level));
      return layer;
   }

   @Override
   public void dispatch(GameEvent event) {
      super.dispatch(event);
      // Only unconsumed events of type 16384 are handled. Each one is cast to SensorEvent and
      // consumed, even when mode 2 is off.
      if(!event.consumed) {
         int type = event.type;
         if((type & 0xf) == 0 && type == 16384) {
            LevelScreen level = this.getLevelScene();
            if(level.getSession().hasMode(2)) {
               Vector3 vector = TMP_QUAT;
               vector.readFrom(((SensorEvent)event).values);
               vector.normalize();
               float x = vector.x;
               float y = vector.y;
               float headingCos = this.headingCos;
               float headingSin = this.headingSin;
               // turn the reading by the camera heading
               float rotatedX = vector.x = x * headingCos - y * headingSin;
               this.applyTiltForce(vector.y = y * headingCos + x * headingSin, -rotatedX, -vector.z, level.getFrameDelay(), true);
            }

            event.consume(this);
         }
      }

   }

   @Override
   public void finish() {
      super.finish();
   }

   @Override
   public void onTouch(TouchEvent source, int code, int phase) {
      super.onTouch(source, code, phase);
      if(source instanceof SceneBase) {
         SceneBase drawable = (SceneBase)source;
         if(phase == 2) {
            if(!(source instanceof DialogPanel) || code != 3) {
               return;
            }
         } else {
            if(phase != 0 || source == this || source == this.getLeftPanel()) {
               return;
            }

            int kind = drawable.kind();
            if(kind == 516 || kind == 517) {
               return;
            }
         }

         this.onPanelsChanged(true);
      }
   }

   @Override
   public void onShown() {
      super.onShown();
   }

   @Override
   public void onValue(int delta) {
      super.onValue(delta);
      GameContext context = this.getContext();
      LevelGroup group = (LevelGroup)this.getWorldModel();
      LevelScene level = (LevelScene)group.getCurrentLevel();
      // The level is gone in the frames the scene closes after it ended.
      if(level == null) {
         return;
      }

      // The light fade runs every frame. The accelerometer is polled only on handedness devices.
      this.updateLightLevel(level);
      if(context.supportsHandedness()) {
         this.updateAccelerometer(delta);
      }

      if(!this.isTransitioning()) {
         SceneDirector director = this.getScenePanel();
         // Once the level sets flag 32 in group 3 and the director is idle, a screen opens. Screen
         // 539 opens after exiting when the state is not 6. Screen 541 opens after exiting on the
         // active tile's last level when scoring is off. Screen 540 opens otherwise, without
         // exiting.
         if(level.hasFlags(3, 32) && !director.isBusy()) {
            int screen;
            if(level.getState() != 6) {
               group.exitGame();
               screen = 539;
            } else if(group.getLevelIndex() == group.getActiveTile().getItemCount() - 1 && !this.getSession().getConfig().getBoolean("SCORE_ENABLED")) {
               group.exitGame();
               screen = 541;
            } else {
               screen = 540;
            }

            director.openScreen(screen);
         }
      }

   }

   static {
      TMP_QUAT = new Vector3();
      CONTROL_MAP = new DrawList(new int[]{612, -2, 614, 0, 615, 0, 616, 0});
   }
}
