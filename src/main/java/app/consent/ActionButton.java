/*
 * Defines a menu element with no behaviour beyond the screen, container, ids and flags that
 * MenuElement stores.
 */
package app.consent;

import app.menu.MenuScreen;

/**
 * A menu button that only runs its action.
 */
public class ActionButton extends MenuElement {

    public ActionButton(MenuScreen screen, ActorBase container, int elementId, int actionId,
                        int flags) {
        super(screen, container, elementId, actionId, flags);
    }
}
