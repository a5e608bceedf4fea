/*
 * Adds nothing to ActorBase; the screen, id, count and weight go straight to its constructor.
 */
package app.menu;

import app.consent.ActorBase;

/**
 * A container panel of a menu screen: a row of count buttons, with weight its share of the
 * screen.
 */
public class ButtonPanel extends ActorBase {
    public ButtonPanel(MenuScreen screen, int id, int count, float weight) {
        super(screen, id, count, weight);
    }
}
