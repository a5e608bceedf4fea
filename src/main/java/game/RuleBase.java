/*
 * Base for game rules: a named action given type 1 on construction, with default hooks that accept
 * any config and do nothing at level start and end. matchesAny looks up the name in a list and
 * returns false when either is null.
 */
package game;
import app.config.AppConfig;

import app.text2.Strings;
import app.action.BaseAction;
import app.meta.Named;
import text.DefaultFont;

public abstract class RuleBase extends BaseAction implements Named {
   private DefaultFont slot;
   private String name;
   private int lastIndex = -1;
   private int priority = 2;

   public final DefaultFont getSlot() {
      return this.slot;
   }

   public boolean matchesAny(String[] names) {
      return names != null && this.getName() != null?Strings.indexOfArray(names, this.getName()) != -1:false;
   }

   public boolean canUse(AppConfig config, int diff) {
      return true;
   }

   @Override
   public final String getName() {
      return this.name;
   }

   public void onStart(LevelScreen screen) {
   }

   public void onEnd(LevelScreen screen) {
   }

   public RuleBase() {
      this.setType(1);
   }
}
