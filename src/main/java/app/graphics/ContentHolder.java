/*
 * One accessor, getChild, for the holder's single content node.
 */
package app.graphics;

import app.scene3.SceneNode;

/**
 * A node whose content is one other node, which it fits and draws for.
 */
public interface ContentHolder {

   SceneNode getChild();
}
