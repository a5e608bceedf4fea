package gui.element;

import app.graphics.ColorSlots;

/**
 * A drawn element whose colors are set by slot; slot 0 is its main color.
 */
public interface GuiElement extends ColorSlots {
}
