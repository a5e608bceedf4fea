/*
 * Makes a black slider box for a scene, then adds it to the scene or removes it from its parent,
 * depending on whether the box already has a parent.
 */
package app.core;

import app.scene3.SceneNode;
import gui.element.Slider;
import ui.scene.SceneBase;

/**
 * A black box over the content of a scene that fades the scene out: create makes it (not yet
 * shown), start puts it over the content or takes it away again. The caller sets its alpha.
 */
public final class FadeOverlay {

    private FadeOverlay() {
    }

    public static SceneNode create(SceneBase scene) {
        Slider box = scene.getGame().createSlider();
        box.setColor(0, 0xff000000);
        // Flags 1 and 16 of set 2: the box takes the final bounds of the node it is put in.
        box.setFlags(2, 17);
        return box;
    }

    /** With show, puts overlay over the scene's content (once); otherwise takes it away. */
    public static void start(SceneBase scene, SceneNode overlay, boolean show) {
        SceneNode parent = overlay.getParent3();
        // The parent check makes repeated calls do nothing: showing twice appends once, and hiding
        // twice removes once.
        if (show && parent == null) {
            scene.appendChild(overlay);
        } else if (!show && parent != null) {
            parent.removeChild(overlay);
        }
    }
}
