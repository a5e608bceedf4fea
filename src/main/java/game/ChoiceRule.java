/*
 * Gates a rule on an array of GameSettings options: a null config passes, otherwise checkOption
 * judges the first option, and range queries search the array.
 */
package game;
import app.config.AppConfig;

import data.RangeSearch;

public class ChoiceRule extends LevelPrerequisites {
   private GameSettings[] options;

   protected boolean checkOption(AppConfig config, int diff, GameSettings option) {
      return true;
   }

   public boolean hasOptionInRange(int from, int to) {
      // RangeSearch returning -1 means no option matched the from and to bounds.
      return RangeSearch.indexInRange(this.options, 0, this.options.length, from, to) != -1;
   }

   @Override
   public boolean canUse(AppConfig config, int diff) {
      return config != null?this.checkOption(config, diff, this.options[0]):true;
   }
}
