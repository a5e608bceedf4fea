/*
 * Supplier whose get returns a new EntitiesParser on every call.
 */
package app.entity;

import app.util.Supplier;

class EntityFactory implements Supplier {
    @Override
    public Object get() {
        return new EntitiesParser();
    }
}
