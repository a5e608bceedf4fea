/*
 * Passes construction and copying straight to Slider; subclasses supply the ElementHolder element.
 */
package render;

import app.render.ElementHolder;
import app.render.RenderPipeline;

import gui.element.Slider;

public abstract class AbstractShape extends Slider implements ElementHolder {
	public AbstractShape(RenderPipeline pipeline, int type, int size, int flags) {
		super(pipeline, type, size, flags);
	}

	public AbstractShape(AbstractShape other) {
		super(other);
	}
}
