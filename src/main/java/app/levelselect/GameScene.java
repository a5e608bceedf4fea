/*
 * Main game application scene. At construction it registers the BalloonGunner asset and a font. It
 * fills the app config defaults that decide which control options and features the menus expose.
 * It supplies the level-stage manager, battle level screen, settings store and audio panel that
 * GameCore asks for. The control mode chosen in setDefaults goes straight to the input handler.
 * onResume2 may later move that mode from 1 to 4. On destroy the shared LevelScene sprite table is
 * released.
 */
package app.levelselect;

import app.config.AppConfig;
import app.game.GameContext;
import app.game.GameSettings;
import app.game.combat.BattleLevel;
import app.game.combat.LevelScene;
import app.game.combat.LevelStage;
import app.game.combat.UnitType;
import input2.ArcInputHandler;
import app.locale.LocaleUtil;
import app.ui2.GameCore;
import app.units.SoundChannel;
import app.units.SoundPlayer;
import app.util.DestroyUtil;
import game.GameManager;
import game.GameScreen;
import gui.element.Texture;

public class GameScene extends GameCore {

   public GameScene(GameContext context) {
      super(context);
      this.setFlags(1, 1);
      this.setOrientation(543);
      context.getAssetSource().register("BalloonGunner");
      this.loadAssetAndPlay("Font/Rooters", "Rooters");
      // When the renderer lacks the tex2DModulateX2 capability, UnitType selects another variant.
      if(!context.getRenderer().getCapabilities().getBoolean("tex2DModulateX2")) {
         UnitType.selectVariant();
      }

   }

   @Override
   protected void setDefaults(AppConfig config) {
      super.setDefaults(config);
      config.setInt("FRAME_RATE", this.getContext().getFrameRate(60));
      config.setInt("MAINSCREEN_SOCIALCLIENT_BUTTON_FLAGS", 13);
      config.setString("LOCALES_ENABLED", LocaleUtil.join(new String[]{"en", "es"}));
      config.setBoolean("AUDIO_CONTROL_SINGLE", false);
      GameContext context = this.getContext();
      boolean motionSensing;
      // All four conditions must hold. For example, a device that has a motion sensor but reports
      // handedness support gets false.
      if(!context.supportsHandedness() && !context.supportsControlElements() && !context.disablesMotionSensing() && context.getInput().getMotionSensor() != null) {
         motionSensing = true;
      } else {
         motionSensing = false;
      }

      config.setBoolean("MOTION_SENSING_ENABLED", motionSensing);
      // The control scheme follows: tilt (mode 2) with motion sensing, else touch (0) on a touch
      // screen, else a controller's axes (1).
      context.getInput().setMode(motionSensing ? 2 : context.isTouchMode() ? 0 : 1);
      boolean controlElements;
      // The control-elements option is offered when tilt was just enabled, or when the device
      // reports control elements or handedness.
      if(motionSensing || context.supportsControlElements() || context.supportsHandedness()) {
         controlElements = true;
      } else {
         controlElements = false;
      }

      config.setBoolean("OPTION_SET_CONTROL_ELEMENTS_ENABLED", controlElements);
      boolean handedness;
      if(context.supportsHandedness()) {
         handedness = true;
      } else {
         handedness = false;
      }

      config.setBoolean("OPTION_SET_USER_HANDEDNESS_ENABLED", handedness);
      config.setBoolean("OPTION_CONTROL_SENSITIVITY_PITCH_ENABLED", false);
      config.setBoolean("OPTION_TILT_POSITION_ENABLED", true);
      config.setBoolean("SCORE_ENABLED", true);
      config.setInt("RATE_APP_PROMPT_LATER_NUM_LEVELS_COMPLETED", 2);
   }

   @Override
   protected void onResume2() {
      super.onResume2();
      ArcInputHandler input = this.getContext().getInput();
      // On resume, a handler still in mode 1 is moved to mode 4. Any other mode is left alone.
      if(input.hasMode(1)) {
         input.setMode(4);
      }

   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      Texture[] sprites = LevelScene.getSprites();
      // A null table means there is nothing to release. The static reference is cleared before the
      // textures are destroyed, so LevelScene no longer hands out the destroyed array.
      if(sprites != null) {
         LevelScene.setSpriteTable(null);
         DestroyUtil.destroyAll(sprites, true);
      }

   }

   @Override
   public GameManager getManager(int index) {
      // A new LevelStage is built on every call. It is wired to the BattleLevel from
      // getWorldFactory and to the context's preferences, cloud and catalog.
      return new LevelStage((BattleLevel)this.getWorldFactory(), this.getStorage().getPreferences(), this.getContext().getCloud(), this.getContext().getCatalog());
   }

   @Override
   public GameScreen createSceneFactory(GameContext context) {
      return new BattleLevel(context);
   }

   @Override
   protected GameSettings createStatsHandler() {
      return new SettingsStore(this);
   }

   @Override
   protected SoundPlayer createLayer(SoundChannel channel) {
      return new TitleScene(channel);
   }
}
