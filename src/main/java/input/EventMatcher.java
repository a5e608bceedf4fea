/*
 * Filters values against one stored event: only ui.scene2 SceneNode instances whose acceptsEvent
 * returns true pass, and setEvent must come first because accept reads the event field.
 */
package input;

import app.event.GameEvent;
import app.util.Filter;
import ui.scene2.SceneNode;

/**
 * Accepts the controller nodes that accept the bound event; an input root collects its hit
 * candidates through it.
 */
public class EventMatcher extends Filter {
	private GameEvent event;

	public final void setEvent(GameEvent event) {
		this.event = event;
	}

	@Override
	public boolean accept(Object value) {
		return value instanceof SceneNode && ((SceneNode) value).acceptsEvent(event);
	}
}
