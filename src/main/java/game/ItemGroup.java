/*
 * Groups an ordered array of GameStructLevel items under one owner: both constructors set every
 * item's parent tile to the group, and destroy sets it back to null. Saving writes only items with
 * an override, each as its level id followed by its fields, and ends with a fixed marker. Loading
 * maps each id to an array index through LevelGroup's mapper and reads into that item in place.
 * Queries find the leading run of done or resulted items, and getTotal caches a search result that
 * also bounds forEachItem.
 */
package game;

import app.util.CopyUtil;
import app.util.Copyable;
import app.util.Destroyable;
import app.util.Processor;
import app.util.ProcessorUtil;
import app.action.BaseAction;
import base.ItemArrays;
import app.util.ArrayUtil;
import app.collection.EntityList;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import lookup.Search;
import persist.PersistIO;
import persist.Persistable;
import text.DefaultFont;

public class ItemGroup extends BaseAction implements Persistable, Copyable, Destroyable {
   private int anchor = -1;
   private String tag;
   private String label;
   private int mode;
   private int cachedTotal = -1;
   private final String name;
   private final DefaultFont source;
   private final int limit;
   private final GameStructLevel[] items;
   private final int anchorIndex;
   private final int code;

   public ItemGroup(int code, int limit, String name, DefaultFont source, GameStructLevel[] items) {
      this.code = code;
      this.limit = limit;
      this.name = name;
      this.source = source;
      this.items = items;
      attachItems(items, this);
      // anchorIndex is the items' summed grades; it is computed once here and carried over
      // unchanged by the copy constructor.
      this.anchorIndex = GameStructLevel.sumGrades(items);
   }

   public ItemGroup(ItemGroup other) {
      this.code = other.code;
      this.limit = other.limit;
      this.name = other.name;
      this.source = other.source;
      this.items = (GameStructLevel[])CopyUtil.copyAll(other.items, new GameStructLevel[other.items.length]);
      attachItems(this.items, this);
      // mode and cachedTotal are not copied, so a copy starts at mode 0 and searches for its total
      // again on its first getTotal call.
      this.anchorIndex = other.anchorIndex;
      this.label = other.label;
      this.tag = other.tag;
      this.anchor = other.anchor;
   }

   void refreshAll() {
      for(int index = 0; index < this.items.length; ++index) {
         this.items[index].refresh(1);
      }

   }

   public final int indexOfFirst(int flags, int kind, EntityList list) {
      return ItemArrays.indexOfFirst(this.items, flags, kind, 0, this.items.length, null);
   }

   public final int getMode() {
      return this.mode;
   }

   public final String getName() {
      return this.name;
   }

   protected static void attachItems(GameStructLevel[] items, ItemGroup group) {
      for(int index = 0; index < items.length; ++index) {
         items[index].setParentTile(group);
      }

   }

   public final int indexOfValue(int value) {
      return Search.indexOf(this.items, value, 0);
   }

   public final String getTag() {
      return this.tag;
   }

   public final String getLabel() {
      return this.label;
   }

   public final GameStructLevel getItem(int index) {
      return this.items[index];
   }

   @Override
   public Object copy() {
      return new ItemGroup(this);
   }

   /**
    * Detaches the items from this group, which is being dropped.
    */
   @Override
   public void destroy() {
      attachItems(this.items, null);
   }

   /**
    * Walks from index 0 while items are done and stops at the first one that is not; e.g. done,
    * done, not done, done gives 1. An empty group, or an unfinished first item, gives -1.
    */
   public int lastReadyIndex() {
      int last = -1;

      for(int index = 0; index < this.items.length && this.items[index].isMarkedDone(); ++index) {
         last = index;
      }

      if(last == -1) {
         last = -1;
      }

      return last;
   }

   @Override
   public void readFields(DataInput input, int version) throws IOException {
      if(version == 0) {
         GridDistance mapper = LevelGroup.getMapper();

         while(true) {
            int key = input.readInt();
            // 589505315 terminates the record list written by writeFields
            if(key == 589505315) {
               break;
            }

            // The level id's x coordinate is the item index; ids whose index falls outside the
            // array are passed over without reading into any item.
            int index = mapper.xOf(key);
            if(index >= 0 && index < this.items.length) {
               PersistIO.read(this.items[index], input);
            }
         }
      }

   }

   public int lastResultIndex() {
      int last = -1;

      for(int index = 0; index < this.items.length && this.items[index].hasResult(); ++index) {
         last = index;
      }

      if(last == -1) {
         last = -1;
      }

      return last;
   }

   @Override
   public void writeFields(DataOutput output) throws IOException {
      // Items without an override write nothing, so after readFields they keep the state they
      // already had.
      PersistIO.writeVersion(output, 0);

      for(int index = 0; index < this.items.length; ++index) {
         GameStructLevel item = this.items[index];
         if(item.hasOverride()) {
            output.writeInt(item.getLevelId());
            PersistIO.write(item, output);
         }
      }

      // Written even when no item has an override, so an empty list is just this one int.
      output.writeInt(589505315);
   }

   public final int getLimit() {
      return this.limit;
   }

   public final String getTitle() {
      return this.source.getText(0);
   }

   public final int getItemCount() {
      return this.items.length;
   }

   public final int getTotal() {
      // -1 means not yet computed: the first call stores the indexOfFirst result for flags 32 and
      // kind 2, and later calls return it without searching, even if the items have changed. A
      // search that itself yields -1 runs again on every call.
      if(this.cachedTotal == -1) {
         this.cachedTotal = this.indexOfFirst(32, 2, null);
      }

      return this.cachedTotal;
   }

   public void setTag(String tag) {
      this.tag = tag;
   }

   public void setLabel(String label) {
      this.label = label;
   }

   public boolean isFirstReady() {
      return this.getItem(0).isMarkedDone();
   }

   /**
    * A set is open, or unlocked, once its first item is done. Requires at least one item.
    */
   public boolean isOpen() {
      return this.isFirstReady();
   }

   public boolean isUnlocked() {
      return this.isFirstReady();
   }

   /**
    * The grade total a player needs before this set opens: the code it was built with.
    */
   public final int getRequiredScore() {
      return this.code;
   }

   public void setRange(int from, int to, int value) {
      ItemArrays.setRange(this.items, from, to, value);
   }

   public void copyStatesFrom(ItemGroup other) {
      // Merges pairwise over the shorter length; e.g. merging a group of 3 into a group of 5
      // touches indexes 0 to 2 and leaves 3 and 4 as they were.
      int count = Math.min(this.items.length, other.items.length);

      for(int index = 0; index < count; ++index) {
         this.items[index].mergeResultGrade(other.items[index]);
      }

   }

   public void rebuildRange(int from, int to) {
      // After the move, z and y come from item 0's level id, and every slot between the two
      // positions, inclusive, is filled again; e.g. from 4 to 1 gives start 1 and count 4. Needs
      // at least one item.
      ArrayUtil.move(this.items, from, to);
      GridDistance mapper = LevelGroup.getMapper();
      int cellId = this.items[0].getLevelId();
      int z = mapper.zOf(cellId);
      int y = mapper.yOf(cellId);
      int start = Math.min(from, to);
      int count = Math.max(from, to) - start + 1;
      LevelGroup.fillCells(z, y, this.items, start, count);
   }

   public final void forEachInRange(Processor processor, int from, int to) {
      ProcessorUtil.processRange(this.items, from, to, processor);
   }

   public final void forEachItem(Processor processor) {
      // The cached total is the upper bound passed to forEachInRange, so the items visited follow
      // getTotal rather than the item count.
      this.forEachInRange(processor, 0, this.getTotal());
   }
}
