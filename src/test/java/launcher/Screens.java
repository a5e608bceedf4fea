/*
 * Static helpers that read and drive the game's screens. topSprite takes the active scene's
 * highest-index sprite that is not its overlay. find walks that sprite's node tree depth-first and
 * returns the first visible node that matches and has a shape. tap and tapHash turn that node's
 * world position plus its shape's centre into a Device tap. open asks the app to show a scene by
 * its number.
 */
package launcher;

import app.game.GameActivity;
import app.game.GameApp;
import app.game.GameScene;
import app.game.SceneConfig;
import app.game.SceneRequest;
import app.geom.Transform;
import app.geometry.BoundingBox;
import app.scene3.SceneNode;
import ui.scene.SceneBase;

/**
 * The game's screens as a player sees them: which screen is on top, where a button is drawn, and
 * opening a screen as the game's own navigation does.
 */
public final class Screens {

    private Screens() {
    }

    /** The screen on top: the top sprite of the top scene, its overlay sprite left out; -1 with none. */
    public static int top(GameActivity activity) {
        SceneBase sprite = topSprite(activity);
        return sprite == null ? -1 : sprite.getType();
    }

    /** The top screen's first shown node of the type and subtype, or null. */
    public static SceneNode find(GameActivity activity, int type, int subtype) {
        return find(topSprite(activity), type, subtype, false);
    }

    /** The top screen's first shown node known by the hash (a menu item by its text id), or null. */
    public static SceneNode findByHash(GameActivity activity, int hash) {
        return find(topSprite(activity), 0, hash, true);
    }

    /** Taps the middle of the top screen's button of the type and subtype, as drawn last. */
    public static void tap(Device device, GameActivity activity, int type, int subtype) {
        tapNode(device, find(activity, type, subtype));
    }

    /** Taps the middle of the top screen's item known by the hash. */
    public static void tapHash(Device device, GameActivity activity, int hash) {
        tapNode(device, findByHash(activity, hash));
    }

    /** Asks the game to show the screen over the top one, as a button's message does. */
    public static void open(GameActivity activity, int screen) {
        activity.getGameContext().getApp().showScene(new SceneRequest(2, new SceneConfig(screen)));
    }

    private static SceneBase topSprite(GameActivity activity) {
        GameApp app = activity.getGameContext().getApp();
        // Before the app exists, or when no scene is active, every lookup gives -1 or null instead
        // of failing.
        GameScene scene = app == null ? null : app.getActiveScene();
        if (scene == null) {
            return null;
        }
        // Searches from the last sprite down, so the highest index counts as the top. A scene
        // whose only sprite is the overlay has no top screen.
        for (int i = scene.getSpriteCount() - 1; i >= 0; i--) {
            SceneBase sprite = scene.getSpriteAt(i);
            if (sprite != scene.getOverlaySprite()) {
                return sprite;
            }
        }
        return null;
    }

    private static SceneNode find(SceneNode node, int type, int key, boolean byHash) {
        // An invisible node hides its whole subtree, because its children are never searched.
        if (node == null || !node.isVisible()) {
            return null;
        }
        // A hash lookup compares only the hash; the type passed as 0 is ignored.
        boolean match = byHash ? node.getHash() == key : node.getType() == type && node.getSubtype() == key;
        // A match with no shape cannot be tapped, so it is skipped, but its children are still
        // searched.
        if (match && node.getShape() != null) {
            return node;
        }
        // Child slots may be null; the recursive call returns null for them.
        int slots = node.getChildList() == null ? 0 : node.getChildList().limit();
        for (int i = 0; i < slots; i++) {
            SceneNode found = find(node.getChildAt(i), type, key, byHash);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void tapNode(Device device, SceneNode node) {
        if (node == null) {
            // Thrown as AssertionError, so a test fails with a clear message when the button is
            // missing.
            throw new AssertionError("no such button on the top screen");
        }
        Transform world = node.getWorldMatrix();
        BoundingBox box = node.getShape();
        // Only the world matrix's x and y translation is used. Example: translation (100, 40) and
        // shape centre (30, 12) tap at (130, 52).
        device.tap(world.getTranslationAxis(0) + box.getCenterX(), world.getTranslationAxis(1) + box.getCenterY());
    }
}
