/*
 * Listener tied to one SceneBase through attach, which also registers it as a clip target on that
 * scene. Value updates act only while the target's depth is 3 or 4: depth 3 moves it to depth 2,
 * and depth 4 finishes it. Touch events play a sound when the target itself reaches state 3 and
 * the pending value is not -1.
 */
package ui.scene;

import app.units.SoundPlayer;
import app.util.Copyable;
import app.util.IntListener;
import app.touch.TouchEvent;
import app.touch.Touchable;

public class StateListener implements IntListener, Copyable, Touchable {
   private SceneBase target;
   private int pendingValue = -1;

   public StateListener() {
   }

   public StateListener(StateListener other) {
   }

   @Override
   public Object copy() {
      return new StateListener(this);
   }

   protected void handleState(SceneBase scene, int state, int value) {
      if (state == 3) {
         scene.setDepth(2);
      } else if (state == 4) {
         scene.finish();
      }
   }

   protected void attach(SceneBase scene) {
      this.target = scene;
      scene.addClipTarget(this);
   }

   protected void sendFrame(int sound) {
      // No sound is played when the session has no player.
      SoundPlayer player = this.target.getSession().getSoundPlayer();
      if (player != null) {
         player.play(sound);
      }
   }

   @Override
   public void onValue(int value) {
      // Relies on attach having set target; before that the field is null.
      int state = this.target.getDepth();
      if (state == 3 || state == 4) {
         this.handleState(this.target, state, value);
      }
   }

   @Override
   public void onTouch(TouchEvent event, int previous, int current) {
      if (event == this.target && current == 3) {
         int value = this.pendingValue;
         if (value != -1) {
            this.sendFrame(value);
         }
      }
   }

   @Override
   public boolean canInteract(TouchEvent event, int previous, int current) {
      return true;
   }
}
