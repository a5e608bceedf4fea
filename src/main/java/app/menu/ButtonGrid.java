/*
 * Adds nothing to ActorBase; screen, id, count and weight go straight to its constructor.
 */
package app.menu;

import app.consent.ActorBase;

/**
 * A container panel of a menu screen laid out as a grid of count buttons per row.
 */
public class ButtonGrid extends ActorBase {
    public ButtonGrid(MenuScreen screen, int id, int count, float weight) {
        super(screen, id, count, weight);
    }
}
