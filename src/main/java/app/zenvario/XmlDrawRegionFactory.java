package app.zenvario;

import app.util.ObjectFactory;

/**
 * Lets readDrawRegions create a fresh XmlDrawRegion for each draw_region element.
 */
class XmlDrawRegionFactory implements ObjectFactory {
    XmlDrawRegionFactory() {
    }

    @Override
    public Object create() {
        return new XmlDrawRegion();
    }
}
