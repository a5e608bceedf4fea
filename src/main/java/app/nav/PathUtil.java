/*
 * A null sprite never matches; for example, matches(s, 5, -2) holds for any subtype of type 5, and
 * matches(s, 5, 0) only for subtype 0.
 */
package app.nav;

import ui.scene.SceneBase;

/**
 * Tests which screen a sprite is.
 */
public abstract class PathUtil {

    /**
     * True when sprite is screen id with subtype sub; sub -2 accepts any subtype.
     */
    public static boolean matches(SceneBase sprite, int id, int sub) {
        return sprite != null && sprite.getType() == id && (sub == -2 || sprite.getSubtype() == sub);
    }
}
