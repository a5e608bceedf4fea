/*
 * Abstract ad adapter base that keeps a label array given at construction and exposes a fixed
 * static string table to subclasses.
 */
package melsavel;

import app.ads.AdMobAdapter;
import app.game.GameContext;

public abstract class StringTableBase extends AdMobAdapter {
   private static final String[] ENCODED_TABLE = new String[]{"PLACEHOLDER_ID_1", "PLACEHOLDER_ID_2", "PLACEHOLDER_ID_3", "PLACEHOLDER_ID_4"};
   private String[] labels;

   public StringTableBase(GameContext context, String name, String[] labels) {
      super(context, name);
      // getLabels returns this same array reference.
      this.labels = labels;
   }

   protected static String[] getEncodedTable() {
      return ENCODED_TABLE;
   }

   protected final String[] getLabels() {
      return this.labels;
   }
}
