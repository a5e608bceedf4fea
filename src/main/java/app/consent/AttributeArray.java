/*
 * Holds a command's owner, actor, target, type and flags, and builds its icon node lazily on the
 * first resolve, reusing that node afterwards.
 */
package app.consent;

import app.game.GameScene;

/**
 * A command of an actor: shown in a scene, it is the icon node placed on the scene's overlay,
 * made once in the stage of the scene's active sprite.
 */
public class AttributeArray {
    private final Capabilities owner;
    private final ActorBase actor;
    private final Object target;
    private final int type;
    private final int flags;
    private PointerEvent icon;

    public AttributeArray(Capabilities owner, ActorBase actor, Object target, int type, int flags) {
        this.owner = owner;
        this.actor = actor;
        this.target = target;
        this.type = type;
        this.flags = flags;
    }

    /** Returns the icon of the command for the scene. */
    public PointerEvent resolve(GameScene scene) {
        // The icon is made only once: later calls return it even for another scene, so its stage
        // stays that of the first scene's active sprite.
        if (icon == null) {
            icon = new PointerEvent(scene.getActiveSprite().getScene(), type, actor);
            icon.setFlags(flags);
        }
        return icon;
    }

    public final Capabilities getOwner() {
        return owner;
    }

    /** The object the command is sent to. */
    public final Object getTarget() {
        return target;
    }
}
