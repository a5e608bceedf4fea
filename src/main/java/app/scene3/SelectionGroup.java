/*
 * Tracks selection over a list of scene nodes, reading a depth of 2 or 3 as active. Each added
 * node gets the group as a clip target. onTouch then moves the focus, counts nodes in state 2 and,
 * unless maxSelected is 2, clears the other active nodes.
 */
package app.scene3;

import app.collection.EntityList;
import app.touch.TouchEvent;
import app.touch.Touchable;

public class SelectionGroup implements Touchable{

  private final int maxSelected;
  
  private int selectedCount;
  
  private int focusIndex;
  
  private boolean updating;
  
  private EntityList nodes;
  
  public SelectionGroup(int maxSelected, int initCapacity, int growShrink) {
    this.maxSelected = maxSelected;
    this.nodes = new EntityList(initCapacity, growShrink);
    setFocusIndex(-1);
  }

  protected static boolean isActiveState(int state) {
    return (state == 2) || (state == 3);
  }
  
  public void addNode(SceneNode node) {
    nodes.add(node);
    node.addClipTarget(this);
    if((maxSelected == 1) && (getNodeCount() == 1)) {
      setNodeActive(0, true);
    }
  }
  
  public final SceneNode getNode(int i) {
    return (SceneNode) nodes.get(i);
  }
  
  public final int indexOfNode(SceneNode e) {
    return nodes.indexOf(e, 0);
  }
  
  public final int getNodeCount() {
    return nodes.size();
  }
  
  public final int getMaxSelected() {
    return maxSelected;
  }
  
  public final boolean isNodeActive(int i) {
    return isActiveState(getNode(i).getDepth());
  }
  
  public void removeNode(int i) {
    ((SceneNode) nodes.removeAt(i)).removeClipTarget(this);
  }
  
  public void setNodeActive(int i, boolean active) {
    SceneNode n = getNode(i);
    if(active != isActiveState(n.getDepth())) {
      // Active sets depth 3 and inactive sets depth 0, but a node already on the wanted side is
      // left alone, so a depth-2 node stays at 2 when made active.
      n.setDepth(active ? 3 : 0);
    }
  }
  
  public void setFocusIndex(int i) {
    focusIndex = i;
  }
  
  public void onTouch(TouchEvent hit, int prev, int state) {
    int index = indexOfNode((SceneNode) hit);
    if((index == -1) || (prev == state)) {
      return;
    }
    boolean active = isActiveState(state);
    
    if(updating == false) {
      setFocusIndex(index);
    }
    // A change from prev 0 to state 2 adds one, and a change from prev 2 to state 3 removes one,
    // even though both states count as active.
    if(state == 2) {
      ++selectedCount;
    }
    else if(prev == 2) {
      --selectedCount;
    }
    // Unless multiple selection is allowed, activating one node deactivates the others.
    if (active) {
      if((maxSelected == 2)) {
        return;
      }
      int n = getNodeCount();
      // The updating flag marks this loop, so any onTouch reached while it runs leaves the focus
      // index alone.
      updating = true;
      for (int i = 0; i < n; i++) {
        if(i != index) {
          if(isNodeActive(i)) {
            setNodeActive(i, false);
          }
        }
      }
      updating = false;
    }
  }
  
  public boolean canInteract(TouchEvent hit, int prev, int state) {
    // Refuses only in a single-select group, when an active node would go inactive and at most one
    // selection is counted; for example, prev 3, state 0 and a count of 1 give false.
    return (maxSelected != 1) || isActiveState(state) || (isActiveState(prev) == false) || (selectedCount > 1);
  }
}
