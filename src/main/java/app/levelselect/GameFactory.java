/*
 * Static builders that assemble the app's top-level objects from one GameContext. They create an
 * advert manager with the unlock-levels menu and consent options, the main game scene with an
 * optional locale list, and the HUD. setupScale sets the renderer's maximum angle and then calls
 * startServices. startServices adds the entity and animation loaders to the context's resource
 * bank and sets the terrain view distance.
 */
package app.levelselect;

import app.animation.AnimationLoader;
import app.consent.AdvertManager;
import app.game.GameApp;
import app.game.GameContext;
import app.game.combat.Terrain;
import app.math.MathUtil;
import app.render.SurfaceRenderer;
import app.resource.ResourceBank;
import app.tag.EntityLoaderM3G;
import app.ui2.ConsentAdvertManager;
import app.ui2.ConsentOptions;
import ui.scene.SceneController;

public class GameFactory {

   public static AdvertManager createScene(GameContext context) {
      // The consent options are built from the manager created here, so the menu and the options
      // share one manager instance.
      AdvertManager manager = new ConsentAdvertManager(context);
      manager.setMenu(new UnlockLevelsScene(context));
      manager.setOptions(new ConsentOptions(manager, 2));
      return manager;
   }

   public static GameApp createGameScene(GameContext context, String locales) {
      GameScene scene = new GameScene(context);
      applyLocale(scene, locales);
      return scene;
   }

   public static SceneController createHud(GameContext context) {
      HudScene hud = new HudScene(context);
      return hud;
   }

   /**
    * Reached only through setupScale, after the renderer's angle is set.
    */
   private static void startServices(GameContext context) {
      ResourceBank bank = context.getResourceBank();
      SurfaceRenderer renderer = context.getRenderer();
      EntityLoaderM3G entityLoader = new EntityLoaderM3G(bank, renderer);
      bank.addLoader(entityLoader);
      AnimationLoader animationLoader = new AnimationLoader(bank);
      bank.addLoader(animationLoader);
      // View distance follows the device's CPU_RATING value.
      Terrain.setViewDistance(context.getDeviceInfo().getInt("CPU_RATING"));
   }

   public static void setupScale(GameContext context) {
      float angle;
      // Devices with handedness support get a fixed angle. Other devices get an angle stretched
      // from a quarter pi.
      if(context.supportsHandedness()) {
         angle = 1.6406095F;
      } else {
         angle = MathUtil.stretchAngle(0.7853982F, 1.6666666F);
      }

      context.getRenderer().setMaxAngle(angle);
      startServices(context);
   }

   private static void applyLocale(GameApp app, String locales) {
      // A null list leaves whatever LOCALES_ENABLED value the config already holds.
      if(locales != null) {
         app.getConfig().setString("LOCALES_ENABLED", locales);
      }

   }

   public static SurfaceRenderer passThrough(SurfaceRenderer renderer) {
      return renderer;
   }

}
