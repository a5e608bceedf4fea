package ui.scene;

import app.scene3.SceneNode;

/**
 * A list prototype that builds its own items.
 */
public interface ItemListNode {

   SceneNode createItem(String title);
}
