/*
 * Only adds a constructor that passes the initial capacity on to EntityList.
 */
package app.object3d;

import app.collection.EntityList;

/**
 * The animation tracks of an object.
 */
public class ObjectList extends EntityList {

    public ObjectList(int capacity) {
        super(capacity);
    }
}
