/*
 * Wraps a GameSettings value as a keyed action that forwards its key and level to the wrapped
 * value and keeps its own use count, which starts at zero and rises by one per increment.
 */
package game;

import app.action.BaseAction;
import data.KeyedEntry;

public class CounterWrapper extends BaseAction implements KeyedEntry {
   private final GameSettings inner;
   private int count;

   public final int getCount() {
      return this.count;
   }

   @Override
   public final int getKey() {
      return this.inner.getKey();
   }

   public void increment() {
      ++this.count;
   }

   @Override
   public final int getLevel() {
      return this.inner.getLevel();
   }

   public final GameSettings getInner() {
      return this.inner;
   }

   public CounterWrapper(GameSettings inner) {
      this.inner = inner;
   }
}
