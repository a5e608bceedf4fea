/*
 * A Supplier that creates a new, empty XmlDrawRegion for each draw_region element read.
 */
package app.zenvario;

import app.util.Supplier;

class XmlDrawRegionFactory implements Supplier {
    XmlDrawRegionFactory() {
    }

    @Override
    public Object get() {
        return new XmlDrawRegion();
    }
}
