/*
 * Audio panel for a sound channel that adds no behaviour of its own to AudioPanel.
 */
package app.levelselect;

import app.ui2.AudioPanel;
import app.units.SoundChannel;

public class TitleScene extends AudioPanel {
   public TitleScene(SoundChannel channel) {
      super(channel);
   }
}
