/*
 * Hands out one shared factory that creates arrays typed as Node.
 */
package app.ui.node;

import app.collection.ArrayFactory;

public class NodeArrayFactory implements ArrayFactory {
    private static final NodeArrayFactory instance = new NodeArrayFactory();

    public static NodeArrayFactory getInstance() {
        return instance;
    }

    @Override
    public final Object[] newArray(int length) {
        return new Node[length];
    }
}
