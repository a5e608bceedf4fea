/*
 * Settings store that adds the tilt-position setting and the default sensitivities and tilt
 * position this game reads.
 */
package app.levelselect;

import app.game.GameApp;
import app.ui2.BstatSettings;

import java.util.Hashtable;

public class SettingsStore extends BstatSettings {

   public SettingsStore(GameApp app) {
      super(app);
   }

   public void setTiltPosition(int position) {
      this.applySetting("TILT_POSITION", new Integer(position));
   }

   @Override
   protected void populateDefaults(Hashtable defaults) {
      super.populateDefaults(defaults);
      defaults.put("ACCELEROMETER_SENSITIVITY", new Integer(4));
      defaults.put("ACCELEROMETER_SENSITIVITY_PITCH", new Integer(4));
      defaults.put("TILT_POSITION", new Integer(2));
   }
}
