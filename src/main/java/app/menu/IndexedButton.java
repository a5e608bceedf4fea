/*
 * Passes its screen, container, ids and flags to MenuElement and adds only the list index, fixed
 * at construction, for action code to read.
 */
package app.menu;

import app.consent.ActorBase;
import app.consent.MenuElement;

/**
 * A menu button for entry index of a list, e.g. one unlock offer.
 */
public class IndexedButton extends MenuElement {
    private final int index;

    public IndexedButton(MenuScreen screen, ActorBase container, int elementId, int actionId, int flags,
                         int index) {
        super(screen, container, elementId, actionId, flags);
        this.index = index;
    }

    public final int getIndex() {
        return index;
    }
}
