/*
 * Holds a title, subtitle and image for one item; release passes the holder to its owning
 * SceneNode's disposeItem, which calls destroy, and destroy frees only the image node.
 */
package app.scene5;

import app.ui.node.Node;
import app.util.Destroyable;
import app.util.Releasable;
import gui.element.Texture;

public class ItemHolder implements Destroyable, Releasable {
    public String title;
    public String subtitle;
    public Texture image;
    private final SceneNode owner;

    public ItemHolder(SceneNode sceneNode) {
        this.owner = sceneNode;
    }

    @Override
    public void release() {
        this.owner.disposeItem(this);
    }

    @Override
    public void destroy() {
        final Node n = this.image;
        if (n != null) {
            n.destroy();
        }
    }
}
