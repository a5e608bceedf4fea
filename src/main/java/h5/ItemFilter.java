/*
 * An ArrayFactory whose arrays are SceneNode[], so a list that makes its backing array here can
 * hand that array out as SceneNode[] without a failing cast.
 */
package h5;

import app.collection.ArrayFactory;
import app.scene3.SceneNode;

/**
 * Makes the backing arrays of scene node lists, so that their arrays can be read as SceneNode[].
 */
public class ItemFilter implements ArrayFactory {

    public static ArrayFactory create() {
        return new ItemFilter();
    }

    @Override
    public Object[] newArray(int length) {
        return new SceneNode[length];
    }
}
