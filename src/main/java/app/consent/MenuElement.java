/*
 * Base for menu elements: stores the screen, container, element id, action id and flags, all fixed
 * at construction, and hands out ids from one class-wide counter.
 */
package app.consent;

import app.menu.MenuScreen;

/**
 * An element of a menu screen, placed in one of its container panels. Each element has an id
 * drawn from a shared counter, the id of the action it runs and its flags.
 */
public abstract class MenuElement {
    /**
     * Starts at 0, so the first id handed out is 1.
     */
    private static int lastId;

    /** Ids of the places a menu can send the player to. */
    public static final int settingsTargetId = nextId();
    /**
     * Static initialisers run in declaration order when the class loads, so settingsTargetId is 1,
     * this is 2 and storeTargetId is 3, before any other caller of nextId.
     */
    public static final int mainTargetId = nextId();
    public static final int storeTargetId = nextId();

    private final MenuScreen screen;
    private final ActorBase container;
    private final int elementId;
    private final int actionId;
    private final int flags;

    protected MenuElement(MenuScreen screen, ActorBase container, int elementId, int actionId,
                          int flags) {
        this.screen = screen;
        this.container = container;
        this.elementId = elementId;
        this.actionId = actionId;
        this.flags = flags;
    }

    /** Returns a new id, never returned before. */
    public static synchronized int nextId() {
        // synchronized, so two threads never get the same id.
        return ++lastId;
    }

    public final MenuScreen getScreen() {
        return screen;
    }

    public final ActorBase getContainer() {
        return container;
    }

    public final int getElementId() {
        return elementId;
    }

    public final int getActionId() {
        return actionId;
    }

    public final int getFlags() {
        return flags;
    }
}
