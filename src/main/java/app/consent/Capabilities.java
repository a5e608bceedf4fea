/*
 * Lets an owner track its actors: add them, remove them, switch each one active or inactive, and
 * name the object their commands go to.
 */
package app.consent;

/**
 * The owner of actors (a menu screen, the game): it keeps which of its actors are active, and
 * names the target their commands are sent to.
 */
public interface Capabilities {

    void setActionActive(ActorBase actor, boolean active);

    void addAction(ActorBase actor);

    void removeAction(ActorBase actor);

    /** The object the commands of the actors are sent to. */
    Object getCommandTarget();
}
