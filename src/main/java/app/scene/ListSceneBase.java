/*
 * Builds a list overlay whose items come from subclasses through addNextItem, called with
 * increasing item numbers until it returns false. buildList creates a node of type 505 as the list
 * view, fills it through populateList and sets it as the pending child of the active pager. With
 * fillPerItem each item gets its own sized layout; otherwise one layout receives every item via
 * addAllItems. The constructor takes the offset applied between items from the advance of the
 * context's color 4.
 */
package app.scene;

import app.game.GameContext;
import app.scene3.Container;
import app.scene3.SceneNode;
import font.render.Color;
import ui.scene.DecoratedView;
import ui.scene.PagerView;
import ui.scene.SceneArgs;
import ui.scene.SceneController;
import ui.scene.ValueView;

public abstract class ListSceneBase extends OverlayScene
{
  private float scrollOffset;
  private boolean fillPerItem;


  public ListSceneBase( HomeScene context, int cx, int cy, SceneArgs myBundle )
  {
    super(context,cx,cy,myBundle );

    fillPerItem = true;

    showMediumBBox();
    float offset = context.getColor(4).getAdvance();
    setItemOffset(offset);
  }


  /**
   * Returns whether another item follows; addAllItems and populateList both stop at the first
   * false.
   */
  protected abstract boolean addNextItem( int itemNum, Container container, Color groupedView );
  protected void addAllItems( Container container, Color groupedView )
  {
    // fill container with all items
    for(int i=0; addNextItem(i,container,groupedView); i++);
  }


  protected void populateList( ValueView listView )
  {
    SceneController scene = getGame();

    boolean moreListItems = true;
    // At least one layout is attached even when addNextItem returns false for item 0.
    for (int itemNum = 0; moreListItems; itemNum++)
    {
      // fill list item
      DecoratedView layout = scene.createSizedLayout(0,0,0,0.0f);
      if( fillPerItem )
        moreListItems = addNextItem(itemNum,layout,layout.getStyle());
      else
      {
        // Every item goes into this single layout and the loop ends after one pass.
        addAllItems(layout,layout.getStyle());
        moreListItems = false;
      }

      // add to layout
      listView.attachAndRefresh(layout);

      // apply offset after each item that is followed by another
      if( moreListItems && scrollOffset != 0.0f )
        listView.applyValue(scrollOffset);
    }
  }


  protected PagerView buildList(GameContext context )
  {
    // prepare list
    PagerView pagerContent = getActiveChild();
    ValueView listView = (ValueView)getGame().createNode(505, 0);
    populateList(listView);

    // add list view
    pagerContent.setPendingChild(listView);

    return pagerContent;
  }


  public void setItemOffset(float offset)
  {
    scrollOffset = offset;
  }


  @Override
  protected SceneNode createContent2()
  {
    PagerView pagerView = buildList(getContext());

    // navigation
    createOverlayLayer(pagerView);

    return pagerView;
  }
}
