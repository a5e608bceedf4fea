/*
 * Adds a pitch-sensitivity control and a tilt-position control to the options screen, each only
 * when its config switches allow it. onLoaded copies the stored values into the controls.
 * onRecordOpened writes the controls back to the platform settings. Each of these skips a control
 * the view does not contain.
 */
package app.levelselect;

import app.config.AppConfig;
import ui.scene.CaptionNode;
import app.scene.HomeScene;
import app.scene.OptionsScene;
import ui.scene.DecoratedView;
import ui.scene.SceneArgs;

public class SensitivitySettingsScene extends OptionsScene {
   /**
    * Five choice tags for the tilt option, passed as they stand to addChoiceOption.
    */
   private static final int[] tiltValues = {1953066032, 1953066033, 1953066034, 1953066035, 1953066036};

   public SensitivitySettingsScene(HomeScene parent, int id, int order, SceneArgs args) {
      super(parent, id, order, args);
   }

   @Override
   public void onRecordOpened() {
      super.onRecordOpened();
      AppConfig preferences = this.getSession().getPlatform().getSettings();
      DecoratedView view = (DecoratedView)this.createOverlay().getPendingChild();
      CaptionNode pitch = (CaptionNode)view.lookupChild(1668506992);
      if(pitch != null) {
         // Pitch is stored under a plain int key, while tilt goes through SettingsStore, so the
         // settings object must be a SettingsStore whenever the tilt control exists.
         preferences.setInt("ACCELEROMETER_SENSITIVITY_PITCH", pitch.getValue());
      }

      CaptionNode tilt = (CaptionNode)view.lookupChild(1953066100);
      if(tilt != null) {
         ((SettingsStore)preferences).setTiltPosition(tilt.getValue());
      }
   }

   @Override
   protected void addControlElements(DecoratedView view, AppConfig config) {
      super.addControlElements(view, config);
      if(config.getBoolean("OPTION_CONTROL_SENSITIVITY_PITCH_ENABLED")) {
         addRangeOption(view, 1668506992, 1668506992, 1);
      }

      // Tilt needs both its option switch and motion sensing to be enabled.
      if(config.getBoolean("OPTION_TILT_POSITION_ENABLED") && config.getBoolean("MOTION_SENSING_ENABLED")) {
         addChoiceOption(view, 1953066100, 1953066100, tiltValues);
      }

   }

   @Override
   public void onLoaded() {
      super.onLoaded();
      AppConfig preferences = this.getSession().getPlatform().getSettings();
      DecoratedView view = (DecoratedView)this.createOverlay().getPendingChild();
      CaptionNode pitch = (CaptionNode)view.lookupChild(1668506992);
      if(pitch != null) {
         pitch.setValue(preferences.getInt("ACCELEROMETER_SENSITIVITY_PITCH"));
      }

      CaptionNode tilt = (CaptionNode)view.lookupChild(1953066100);
      if(tilt != null) {
         // Tilt is read back under the key TILT_POSITION, which setTiltPosition is expected to
         // write.
         tilt.setValue(preferences.getInt("TILT_POSITION"));
      }
   }
}
