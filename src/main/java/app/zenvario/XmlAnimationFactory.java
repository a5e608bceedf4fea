/*
 * A Supplier that creates a new, empty XmlAnimation for each animation element read.
 */
package app.zenvario;

import app.util.Supplier;

class XmlAnimationFactory implements Supplier {
	XmlAnimationFactory() {
	}

	@Override
	public Object get() {
		return new XmlAnimation();
	}
}
