/*
 * Lists the items of the current world's active tile and, in choice mode, lets the user swap two
 * items. choiceStep tracks the mode. At step 0 a pick selects a level through the inherited
 * selectLevel. At step 1 the first pick is stored. At step 2 the stored pick and the new one are
 * written to the level state and the session, and the list is rebuilt. setChoiceActive switches
 * modes by adding or removing a lazily created overlay trigger and resetting the step.
 * createContent2 must run before refreshChoices, because it is what sets the list container. Once
 * choice mode has been entered, onDestroy closes the current world.
 */
package app.scene;

import app.scene3.Container;
import app.scene3.SceneNode;
import text.TextLiteral;
import app.draw.DrawList;
import app.ui2.GameCore;
import game.GameStructLevel;
import game.GridDistance;
import game.ItemGroup;
import game.LevelGroup;
import ui.scene.ItemListNode;
import ui.scene.AnimatedView;
import ui.scene.PagerView;
import ui.scene.SceneArgs;
import ui.scene.SceneController;
import app.graphics.ViewContext;

public class ChoiceListScene extends LevelSelectScene {
   private static final DrawList CHOICE_DRAW_LIST = new DrawList(new int[]{508, 101, 508, 103});
   /**
    * The container holding the item slots. createContent2 sets it from the grouped view's out
    * array, and refreshChoices rebuilds its children.
    */
   private SceneNode choiceListNode;
   private boolean inChoiceMode;
   private boolean needsRefresh;
   private AnimatedView choiceOverlay;
   /**
    * The hash of the first pick in a swap, or -1 when there is none.
    */
   private int pendingChoiceId;
   /**
    * 0 for normal selection, 1 while waiting for the first pick of a swap, 2 while waiting for the
    * second.
    */
   private int choiceStep;

   public ChoiceListScene(HomeScene context, int width, int height, SceneArgs args) {
      super(context, width, height, args);
   }

   @Override
   public void onShown() {
      super.onShown();
      // Each time the scene is shown it returns to normal mode, which also rebuilds the list.
      this.setChoiceActive(false);
   }

   @Override
   protected boolean canAttachChild(SceneNode event) {
      // Anything the superclass does not handle is consumed here at every step: the result becomes
      // true even when nothing changes.
      boolean result = super.canAttachChild(event);
      if (!result) {
         event.getHash();
         int selectedBlob = event.getHash();
         switch(this.choiceStep) {
            // In normal mode, the picked hash is looked up among the active group's values. In
            // choice mode with step 0, or when the hash is not found, the pick is ignored.
            case 0: {
               if (this.inChoiceMode) {
                  break;
               }

               LevelGroup session = this.getLevelSession();
               ItemGroup group = session.getTile(session.getActiveIndex());
               int level = group.indexOfValue(selectedBlob);
               if (level == -1) {
                  break;
               }

               // The group's limit is passed as the row and the found index as the column.
               this.selectLevel(group.getLimit(), level);
               break;
            }
            case 1:
               this.pendingChoiceId = selectedBlob;
               this.choiceStep = 2;
               break;
            case 2:
               // Second pick: swap the first picked cell with this one.
               if (this.pendingChoiceId != -1) {
                  LevelGroup session = this.getLevelSession();
                  GridDistance grid = LevelGroup.getMapper();
                  int previousIndex = session.getGroupIndex();
                  int activeIndex = session.getActiveIndex();
                  // Both picked hashes are mapped through the grid mapper's xOf. The pair is
                  // written to the level state first and then to the session.
                  int prevId = grid.xOf(this.pendingChoiceId);
                  int newId = grid.xOf(selectedBlob);
                  this.getLevelState().setTile(session.getGroupIndex(), activeIndex, prevId, newId);
                  session.setCellValue(previousIndex, activeIndex, prevId, newId);
                  this.refreshChoices();
               }

               // After a second pick the swap always ends, whether or not a first pick was stored.
               this.choiceStep = 0;
               this.pendingChoiceId = -1;
         }

         result = true;
      }

      return result;
   }

   /**
    * Hook that creates the overlay layer and sets its controller kind to 4.
    */
   protected void attachBackButton(PagerView scroller) {
      this.createOverlayLayer(scroller).getController().setKind(4);
   }

   /**
    * Adds no footer. This is a hook for subclasses.
    */
   protected void attachFooter(PagerView scroller) {
   }

   protected void addChoiceNode(SceneNode parent, SceneNode child) {
      parent.appendChild(child);
   }

   protected SceneNode createChoiceList(Container[] subItems, int itemCount) {
      // createContent2 reads the item container back from subItems[0] after this call.
      return this.getGame().createGroupedView(subItems, itemCount);
   }

   protected PagerView createChoicePanel(SceneController controller) {
      return this.getActiveChild();
   }

   protected SceneNode buildChoiceItem(int index, GameStructLevel level, SceneNode prototype) {
      SceneNode next;
      // When the slot container is an ItemListNode, it builds the item itself. Otherwise a generic
      // scene with the level title and color 9 is created.
      if (prototype instanceof ItemListNode) {
         next = ((ItemListNode)prototype).createItem(level.getTitle());
      } else {
         ViewContext context = this.getGame();
         next = this.createSceneWith(1, new TextLiteral(level.getTitle()), context.getColor(9));
      }

      return next;
   }

   protected String getChoiceTitle(ItemGroup group) {
      return group.getTitle();
   }

   /**
    * The overlay scene with id 103 is created on first use and reused afterwards. Turning the mode
    * off removes it as a trigger only if it exists.
    */
   protected void setChoiceActive(boolean active) {
      this.inChoiceMode = active;
      PagerView pagerView = this.createOverlay();
      if (active) {
         if (this.choiceOverlay == null) {
            this.choiceOverlay = this.createScene(103);
         }

         pagerView.addTrigger(this.choiceOverlay);
      } else if (this.choiceOverlay != null) {
         pagerView.removeTrigger(this.choiceOverlay);
      }

      this.refreshChoices();
      // Entering choice mode waits for a first pick, and leaving it returns to normal selection.
      // Either way, any stored pick is dropped.
      this.choiceStep = active ? 1 : 0;
      this.pendingChoiceId = -1;
      // Once needsRefresh is set it is not cleared here, so onDestroy acts if choice mode was
      // entered at any time.
      if (this.inChoiceMode) {
         this.needsRefresh = true;
      }

   }

   protected void refreshChoices() {
      SceneNode choiceSlots = this.choiceListNode;
      // Existing slots are removed before rebuilding from the active tile's items.
      if (choiceSlots.getChildCount() > 0) {
         choiceSlots.clearChildren();
      }

      LevelGroup session = this.getLevelSession();
      ItemGroup mapper = session.getActiveTile();
      int items = mapper.getItemCount();

      for(int activeChoices = 0; activeChoices < items; ++activeChoices) {
         GameStructLevel choice = mapper.getItem(activeChoices);
         SceneNode choiceSlot = this.buildChoiceItem(activeChoices, choice, choiceSlots);
         // The slot's hash is the item's result grade. canAttachChild reads this hash back as the
         // picked value.
         choiceSlot.setHash(choice.getResultGrade());
         // Animated slots for items not marked done get their flag set to false.
         if (!choice.isMarkedDone() && choiceSlot instanceof AnimatedView) {
            ((AnimatedView)choiceSlot).setFlag(false);
         }

         this.addChoiceNode(choiceSlots, choiceSlot);
      }

   }

   @Override
   protected SceneNode createContent2() {
      LevelGroup session = this.getLevelSession();
      ItemGroup mapper = session.getActiveTile();
      int items = mapper.getItemCount();
      PagerView pagerView = this.createChoicePanel(this.getGame());
      String title = this.getChoiceTitle(mapper);
      if (title != null) {
         this.setOverlayStyle(new TextLiteral(title));
      }

      // A one-element array that createChoiceList fills as an out parameter with the slot
      // container.
      Container[] content = new Container[1];
      SceneNode choiceScene = this.createChoiceList(content, items);
      pagerView.setContent(choiceScene);
      this.choiceListNode = (SceneNode)content[0];
      this.attachBackButton(pagerView);
      this.attachFooter(pagerView);
      return pagerView;
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      if (this.needsRefresh) {
         ((GameCore)this.getSession()).closeCurrentWorld();
      }

   }
}
