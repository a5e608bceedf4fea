package app.zenvario;

import app.util.ObjectFactory;

/**
 * Lets readAnimations create a fresh XmlAnimation for each animation element.
 */
class XmlAnimationFactory implements ObjectFactory {
	XmlAnimationFactory() {
	}

	@Override
	public Object create() {
		return new XmlAnimation();
	}
}
