/*
 * Extras menu with two resources, 1613 and 1612. It ties the unlock_levels_first_40 purchase to
 * actor 1612 when a purchase source exists. When the base class returns -1 for a levelset action,
 * the action is dispatched on the unlock slot.
 */
package app.levelselect;

import app.consent.ActorBase;
import app.consent.ActionEvent;
import app.consent.ResourceInfo;
import app.consent.SlotRegistry;
import app.game.GameContext;
import app.ui2.ExtrasMenuScreen;

public class UnlockLevelsScene extends ExtrasMenuScreen {

   /**
    * Allocated once when the class loads, so every instance shares this slot.
    */
   private static final int unlockSlot = SlotRegistry.allocateSlot();


   public UnlockLevelsScene(GameContext context) {
      super(context, new ResourceInfo[]{new ResourceInfo(1613, 3, 0.25F), new ResourceInfo(1612, 3, 0.25F)});
   }

   /**
    * Dispatches only when an action handler is set. It returns -1 in every case.
    */
   protected int grantUnlock(ActionEvent event, int slot) {
      if(this.getActionHandler() != null) {
         int value = event.value;
         this.dispatchAction(slot);
      }

      return -1;
   }

   @Override
   protected void createControls() {
      super.createControls();
      this.findActor(1613);
      ActorBase actor = this.findActor(1612);
      // The purchase is attached only when both a purchase source and actor 1612 exist.
      if(this.getPurchaseSource() != null && actor != null) {
         this.attachPurchase(unlockSlot, actor, 0, "unlock_levels_first_40");
      }

   }

   @Override
   protected int onButtonAction(ActionEvent event) {
      return super.onButtonAction(event);
   }

   @Override
   protected int resolveLevelsetAction(ActionEvent event) {
      int result = super.resolveLevelsetAction(event);
      if(result == -1) {
         this.grantUnlock(event, unlockSlot);
      }

      return result;
   }
}
